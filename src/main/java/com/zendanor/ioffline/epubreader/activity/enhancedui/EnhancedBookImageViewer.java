/*
 * Shows a book's enhanced media in a swipeable pager with an HTML caption, and can return the
 * reader to the page where that media sits. When the view is created, an AsyncTask reads the
 * shared CurrentMediaList and finds the index of the selected image id. It then builds the adapter
 * in one of two modes chosen by isPagerForSlides: one page per media point of the whole book, or
 * one page per MediaPath of the selected point. Page changes update the caption. The resume button
 * passes the current point's href and its spine item to the host EPUBReader, which then swaps
 * fragments. The action bar stays hidden from view creation until detach.
 */
package com.zendanor.ioffline.epubreader.activity.enhancedui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.activity.EPUB3Reader;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.WebViewLoadListener;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class EnhancedBookImageViewer extends Fragment implements WebViewLoadListener , View.OnClickListener{
	private EPUBManager mEpubManager;
	private ViewPager viewPager;
	private ImageView ivResumeReading;
	private ImageViewerAdapter adapter;
	/**
	 * Chooses slide mode or whole-book mode; it is read when the task finishes and whenever a page
	 * is built or selected.
	 */
	public boolean isPagerForSlides = false;
	private EPUBReader mEpubReader;

	/**
	 * Process-wide holder obtained through getInstance; it supplies the book's media list and the
	 * selected image id.
	 */
	private CurrentMediaList currentMediaList;

	/**
	 * Cached single instance that createInstance hands out.
	 */
	private static EnhancedBookImageViewer mEnhancedBookImageViewer;

	private RelativeLayout rlMain;

	private View mViewPagerView;
	private TextView tvDescription;
	private ArrayList<MediaPoint> mediaPointList;
	/**
	 * Replaced in doInBackground by the list from CurrentMediaList; in image mode the adapter
	 * holds this same list, so pager positions index into it.
	 */
	private List<MediaPoint> bookAllMediaPointList;

	ServiceClient serviceClient;

	/**
	 * Index of the selected image in the whole-book list; in slide mode it is reset to 0 after the
	 * point is captured, so the pager opens on the first slide.
	 */
	private int selectedPosition;

	/**
	 * In slide mode, the point whose slides are shown; in image mode each instantiateItem call
	 * overwrites it, so it tracks the last page built rather than the visible one.
	 */
	private MediaPoint mSelectedMediaPoint;

	/**
	 * Returns the same fragment on every call once one exists; the position is stored as the
	 * "index" argument only on the first call.
	 */
	public static EnhancedBookImageViewer createInstance(int position) {
		if (mEnhancedBookImageViewer == null) {
			mEnhancedBookImageViewer = new EnhancedBookImageViewer();
			Bundle pageBundle = new Bundle();
			pageBundle.putInt("index", position);
			mEnhancedBookImageViewer.setArguments(pageBundle);
		}
		return mEnhancedBookImageViewer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewPagerView = inflater.inflate(
				R.layout.fragment_enhanced_book_image_viewer, null);
		// The host activity must be an EPUBReader, or this cast throws ClassCastException; the
		// EPUBManager comes from the bookstore client bound to that activity.
		mEpubReader = (EPUBReader) getActivity();
		serviceClient = BookstoreClient.getInstance(mEpubReader);
		mEpubManager = serviceClient.getEPUBManager();

		mEpubReader = (EPUBReader) getActivity();
		// Hidden here and shown again in onDetach.
		mEpubReader.getActionBar().hide();

		return mViewPagerView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		currentMediaList = CurrentMediaList.getInstance();
		rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);

		// Looked up in mViewPagerView, which is the view passed in here because onCreateView
		// returned it.
		ivResumeReading = (ImageView) mViewPagerView
				.findViewById(R.id.iv_resume_reading);
		ivResumeReading.setOnClickListener(this);

		viewPager = (ViewPager) rlMain.findViewById(R.id.pager);
		tvDescription = (TextView) rlMain.findViewById(R.id.tv_description);

		mediaPointList = new ArrayList<MediaPoint>();
		bookAllMediaPointList = new ArrayList<MediaPoint>();
		// Started only after both lists exist, because onPreExecute clears mediaPointList.
		new ExtractImage().execute();

		// In slide mode every slide shows the selected point's caption; otherwise each page shows
		// its own point's description.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (isPagerForSlides)
					adapter.updateCaptionForSlideItem(position);
				else
					adapter.updateDescriptionForImageItems(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Finds the selected index off the UI thread, then builds and attaches the adapter on the UI
	 * thread in onPostExecute.
	 */
	private class ExtractImage extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mediaPointList != null && mediaPointList.size() > 0) {
				mediaPointList.clear();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			currentMediaList = CurrentMediaList.getInstance();
			bookAllMediaPointList = currentMediaList.getBookAllMediaList();
			selectedPosition = 0;

			String selectedImageId = currentMediaList.getSelectedImageId();
			// The loop does not break, so with duplicate ids the last match wins: for ids [a, b,
			// a] with "a" selected, the index is 2. With no match it stays 0.
			for (int i = 0; i < bookAllMediaPointList.size(); i++) {
				if (bookAllMediaPointList.get(i).getId()
						.equals(selectedImageId))
					selectedPosition = i;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			String descriptionText;
			// With a null or empty list no adapter is set and the pager stays empty.
			if (bookAllMediaPointList != null && bookAllMediaPointList.size() > 0) {
				descriptionText = bookAllMediaPointList.get(selectedPosition)
						.getMediaDecription();
				if (isPagerForSlides) {
					// The pager gets a copy of the selected point's paths; for example, a point
					// with 4 paths gives 4 pages, opening on page 0.
					ArrayList<MediaPath> mediaPathList = new ArrayList<MediaPath>(
							bookAllMediaPointList.get(selectedPosition)
									.getMediaPathList());
					adapter = new ImageViewerAdapter(mediaPathList);
					mSelectedMediaPoint = bookAllMediaPointList.get(selectedPosition);
					selectedPosition = 0;
				} else {
					adapter = new ImageViewerAdapter(bookAllMediaPointList);
					viewPager.setCurrentItem(selectedPosition, true);
				}

				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(selectedPosition, true);

				// An empty or missing description leaves the caption as it was.
				if (descriptionText != null && descriptionText.length() > 0)
					tvDescription.setText(Html.fromHtml(descriptionText));
				adapter.notifyDataSetChanged();
			}
			
		}

	}

	/**
	 * Only one of the two lists is set, chosen by the constructor that was called; getCount uses
	 * whichever list is non-null.
	 */
	private class ImageViewerAdapter extends PagerAdapter {
		List<MediaPoint> mediaPointList;
		ArrayList<MediaPath> mediaPathList;

		public ImageViewerAdapter(List<MediaPoint> mediaPoint) {
			mediaPointList = mediaPoint;
		}

		public ImageViewerAdapter(ArrayList<MediaPath> mediaPath) {
			mediaPathList = mediaPath;
		}

		@Override
		public int getCount() {
			if (mediaPointList != null)
				return mediaPointList.size();
			else
				return mediaPathList.size();
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Each page is added to the pager inside addRow*, and the same view is returned as the
		 * page key; its root must be a RelativeLayout because destroyItem and isViewFromObject
		 * cast to it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = ((LayoutInflater) mEpubReader
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.inflater_image_viwer, container, false);

			if (isPagerForSlides) {
				addRowForSlideItems(position, container, view);
			} else {
				addRowForImageItems(position, container, view);
			}
			return view;
		}

		private void addRowForImageItems(final int position,
				ViewGroup container, View view) {
			// Writes the fragment-wide field, so building neighbouring pages changes which point
			// it holds.
			mSelectedMediaPoint = (MediaPoint) mediaPointList.get(position);
			String imagePath = "";
			// Only the first MediaPath is used: a video shows its thumbnail and any other type
			// shows its media source.
			if (mSelectedMediaPoint.getType().equals("VID"))
				imagePath = mSelectedMediaPoint.getMediaPathList().get(0)
						.getMediaThumbSrc();
			else
				imagePath = mSelectedMediaPoint.getMediaPathList().get(0)
						.getMediaSrc();

			// With no path the page keeps the layout's default visibility, but it is still added
			// to the pager.
			if (imagePath != null && imagePath.length() > 0) {
				PhotoView photoView = (PhotoView) view
						.findViewById(R.id.pv_content);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_content);
				WebView webView = (WebView) view.findViewById(R.id.wv_content);
				// A video point or an .mp4 path shows the poster in the PhotoView and also shows
				// imageView, whose click opens the video player.
				if (mSelectedMediaPoint.getType().equals("VID") || imagePath.endsWith(".mp4")) {
					photoView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					// The path is joined to the book directory (for example "/data/book" + "/" +
					// "img/a.jpg") and passed through getDecryptedFilePath before decoding.
					photoView.setImageBitmap(BitmapFactory
							.decodeFile(mEpubManager.getDecryptedFilePath(mEpubManager.getDirectoryPath()
									+ "/" + imagePath)));
				} else if (imagePath.endsWith(".htm")
						|| imagePath.endsWith(".html")) {
					photoView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					// HTML media is read from the unpacked book directory, decrypted as the book's pages are.
					String page = "file://" + mEpubManager.getDirectoryPath() + "/" + imagePath;
					webView.loadDataWithBaseURL(page, EPUB3Reader.readPage(mEpubReader, mEpubManager, page), "text/html", "utf-8", null);
				} else {
					photoView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
					photoView.setImageBitmap(BitmapFactory
							.decodeFile(mEpubManager.getDecryptedFilePath(mEpubManager.getDirectoryPath()
									+ "/" + imagePath)));
				}

				// The listener is set in every branch, but imageView is visible only for video
				// pages, so only those pages can be tapped.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rereads the point by the captured position, because mSelectedMediaPoint
						// shifts as other pages are built.
						MediaPoint mMediaPoint = (MediaPoint) mediaPointList
								.get(position);
						mEpubReader.enhancedPlayerMediaPoint = mMediaPoint;
						mEpubReader.replaceVideoPlayerFragment();
					}
				});
			}
			((ViewPager) container).addView(view, 0);
		}

		/**
		 * Slides have no video branch: each one is shown either as an HTML page or as a decoded
		 * image.
		 */
		private void addRowForSlideItems(final int position,
				ViewGroup container, View view) {
			String imagePath = mediaPathList.get(position).getMediaSrc();
			if (imagePath != null && imagePath.length() > 0) {
				PhotoView photoView = (PhotoView) view
						.findViewById(R.id.pv_content);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.iv_content);
				WebView webView = (WebView) view.findViewById(R.id.wv_content);

				if (imagePath.endsWith(".htm") || imagePath.endsWith(".html")) {
					photoView.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					String page = "file://" + mEpubManager.getDirectoryPath() + "/" + imagePath;
					webView.loadDataWithBaseURL(page, EPUB3Reader.readPage(mEpubReader, mEpubManager, page), "text/html", "utf-8", null);
				} else {
					photoView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
					photoView.setImageBitmap(BitmapFactory
							.decodeFile(mEpubManager.getDecryptedFilePath(mEpubManager.getDirectoryPath()
									+ "/" + imagePath)));
				}
			}
			((ViewPager) container).addView(view, 0);
		}

		/**
		 * Removes the same RelativeLayout root that instantiateItem added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((RelativeLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so pages are rebuilt from the adapter's list after recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * Unlike onPostExecute, this clears the caption when the point has no description.
		 */
		private void updateDescriptionForImageItems(int position) {
			String descriptionText = mediaPointList.get(position)
					.getMediaDecription();
			if (descriptionText != null && descriptionText.length() > 0)
				tvDescription.setText(Html.fromHtml(descriptionText));
			else
				tvDescription.setText("");
		}

		// Slides share the caption of the media point they belong to
		private void updateCaptionForSlideItem(int position) {
			// Uses the selected media point, not the page position, because every slide shares
			// one caption.
			String descriptionText = mSelectedMediaPoint.getMediaDecription();
			if (descriptionText != null && descriptionText.length() > 0)
				tvDescription.setText(Html.fromHtml(descriptionText));
			else
				tvDescription.setText("");
		}

	}

	/**
	 * These WebViewLoadListener callbacks do nothing in this viewer.
	 */
	@Override
	public void onLoadWebviewWithAnchorLink(String id) {
	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String uri) {
	}

	/**
	 * Resuming reading takes the media point of the page shown (in slide mode, the slides' own
	 * point); it opens the spine item of the selected enhanced chapter at that point's anchor.
	 */
	@Override
	public void onLoadWebViewForSpineNavigation() {
		// Image mode reads the point at the pager's current item from the whole-book list, the
		// same list the adapter holds in that mode.
		if (!isPagerForSlides && viewPager.getAdapter() != null)
			mSelectedMediaPoint = bookAllMediaPointList.get(viewPager.getCurrentItem());
		if (mSelectedMediaPoint != null) {
			AdvNavPoint mEnhancedPoint = mEpubReader.getSelectedEnhancedChapter();
			// The spine item is looked up from the src of the selected enhanced chapter's nav
			// content; if none matches, the viewer stays open.
			Itemref selectedItemref = mEpubManager.getSpineforAnchorLink(mEnhancedPoint.getNavContent().getSrc());
			if (selectedItemref != null) {
				mEpubReader.setEnhancedAnchorLink(mSelectedMediaPoint.getHref());
				mEpubReader.mSpineItem = selectedItemref;
				mEpubReader.replaceWebviewFragment();
			}
		}
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem item) {
	}

	@Override
	public void onLoadWebViewSetting() {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Restores the action bar hidden in onCreateView.
		mEpubReader.getActionBar().show();
	}
	
	@Override
	public void onClick(View v) {
		// Only the resume button is routed through this listener.
		if (v.getId() == R.id.iv_resume_reading)
			onLoadWebViewForSpineNavigation();
	}

}
