/*
 * Holds one shared analytics adapter: getInstance lazily creates a default whose event, crash-data
 * and exception methods do nothing, and setInstance replaces it, e.g. with a subclass overriding
 * those methods. getString turns category codes into labels.
 */
package soldebex.PDF.Utils;

public class AnalyticsHandlerAdapter {

    public static final int CATEGORY_ANNOTATIONTOOLBAR = 5;
    public static final int CATEGORY_BOOKMARK = 6;
    public static final int CATEGORY_THUMBSLIDER = 7;
    public static final int CATEGORY_THUMBVIEW = 8;
    public static final int CATEGORY_QUICKTOOL =9;


    private static AnalyticsHandlerAdapter _INSTANCE = null;

    public static AnalyticsHandlerAdapter getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new AnalyticsHandlerAdapter();
        }
        return _INSTANCE;
    }

    /**
     * Every later getInstance call returns this adapter; passing null makes the next getInstance
     * create a fresh default.
     */
    public static void setInstance(AnalyticsHandlerAdapter adapter) {
        _INSTANCE = adapter;
    }

    public void addCrashExtraData(String key, String value) {
    }


    public void sendEvent(int category, String action) {
    }

    public void sendEvent(String category, String action) {
    }

    public void sendException(Exception ex) {
    }

    /**
     * Only codes 5 through 9 get their own label; any other value, such as 0 or 10, returns
     * "General".
     */
    public String getString(int category) {
        switch (category){
            case CATEGORY_ANNOTATIONTOOLBAR:
                return "Annotation Toolbar";
            case CATEGORY_BOOKMARK:
                return "Bookmark";
            case CATEGORY_THUMBSLIDER:
                return "ThumbSlider";
            case CATEGORY_THUMBVIEW:
                return "ThumbnailsView";
            case CATEGORY_QUICKTOOL:
                return "QuickMenu Tool";
        }
        return "General";
    }

}
