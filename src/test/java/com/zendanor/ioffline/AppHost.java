package com.zendanor.ioffline;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.db.model.ShelfToBookMapping;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import server.BookstoreServer;

/**
 * What a device gives the app and Robolectric does not, and the server replacement on this machine
 * (port 8765, the port the app's settings name; one per test JVM).
 */
public final class AppHost {

    public static final File SERVER_DATA = new File("target/bookstore-test-data");

    private AppHost() {
    }

    public static String serverUrl() throws Exception {
        if (System.getProperty("test.server") == null) {
            deleteTree(SERVER_DATA);
            SERVER_DATA.mkdirs();
            BookstoreServer.start(8765, SERVER_DATA);
            System.setProperty("test.server", "http://127.0.0.1:8765");
        }
        return System.getProperty("test.server");
    }

    /** The storage permissions granted, the system's sticky battery broadcast, a signed package. */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        // A device creates the manifest's providers when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zendanor.ioffline.com.squareup.picasso");
        // A device keeps the app's folders for the process's life; Robolectric gives each test its own, so the roots
        // FileProvider cached for an earlier test are dropped.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        return app;
    }

    /** Runs the main looper until the app starts its next activity (background tasks run meanwhile). */
    public static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper until done answers true (background tasks run meanwhile); fails after thirty seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Stores a book and puts it on ALL BOOKS, as the download and sync code leave it. */
    public static void addToAllBooks(Context context, BookItem book) {
        Controller db = DBControllerFactory.getDBController(2, context);
        db.addBookToBooksTable(book);
        Shelf all = db.getShelfByShelfName("ALL BOOKS");
        all.setBooksCount(all.getBooksCount() + 1);
        db.updateShelvesTable(all);
        db.addMappingToShelfToBookTable(new ShelfToBookMapping(all.getShelfId(), book.getBookId()));
    }

    /** Delivers a broadcast to the manifest's receivers as a device does; Robolectric delivers only to registered ones. */
    public static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    /**
     * Runs the work the app enqueued for its JobIntentServices as a device's JobScheduler does: creates the
     * service, hands it each work item off the main thread (work enqueued meanwhile goes to the running service),
     * then destroys it. Needs {@link JobQueue}.
     */
    public static void runJobs() throws Exception {
        runJobs(() -> null);
    }

    /** As {@link #runJobs()}; meanwhile runs on the main thread at each step while a service works (a user's acts). */
    public static void runJobs(Callable<?> meanwhile) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (!JobQueue.work.isEmpty()) {
            JobInfo job = JobQueue.work.keySet().iterator().next();
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            Method handle = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            Throwable[] failed = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    for (JobWorkItem item; (item = JobQueue.next(job)) != null; ) {
                        handle.invoke(service.get(), item.getIntent());
                    }
                } catch (Throwable e) {
                    failed[0] = e;
                }
            });
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                meanwhile.call();
                worker.join(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (failed[0] != null) {
                throw new IllegalStateException(failed[0]);
            }
            service.destroy();
            app.getSystemService(android.app.job.JobScheduler.class).cancel(job.getId());
        }
    }

    /** Robolectric's JobScheduler keeps a job but drops its work items; a device's keeps them until the job runs. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final Map<JobInfo, List<JobWorkItem>> work = new LinkedHashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) {
                work.computeIfAbsent(job, j -> new ArrayList<>()).add(item);
            }
            return super.enqueue(job, item);
        }

        /** The job's next work item, or null when it has none left (work enqueued later starts it again). */
        static JobWorkItem next(JobInfo job) {
            synchronized (work) {
                List<JobWorkItem> items = work.get(job);
                if (items == null || items.isEmpty()) {
                    work.remove(job);
                    return null;
                }
                return items.remove(0);
            }
        }
    }

    /** A device makes a dialog shown with arguments in onCreateDialog(int, Bundle); Robolectric calls onCreateDialog(int). */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Dialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            reflector(Dialogs.class, activity).dismissDialog(id);
        }
    }

    @ForType(Activity.class)
    interface Dialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);
    }

    /** The texts a user sees on a screen, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
