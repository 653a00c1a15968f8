/*
 * Runs one shared queue of app installs and one queue of app uninstalls on a connected TV, and
 * sends status changes to whichever page handlers are registered. Callers add DownloadTask
 * entries. A private UiHandler then picks the next eligible task and hands it to
 * TvAssistantControl. The TV's progress, success and failure reports (installProgress, update)
 * retire that task and schedule the next one after a short delay. currentTask, held on the
 * singleton, marks the install in flight, while downloadTasks, uninstallList and the page handlers
 * are static and shared. Installed and uninstall app lists are fetched over HTTP from the TV and
 * parsed into MyApplication's lists, with one re-request allowed per run of failures.
 */
package com.obdano.multiscreenHelper.app.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.R;
import com.obdano.multiscreenHelper.app.entity.AppDetailInfo;
import com.obdano.multiscreenHelper.app.entity.AppInfo;
import com.obdano.multiscreenHelper.app.entity.Constants2;
import com.obdano.multiscreenHelper.app.entity.TvInstalledApkInfo;
import com.obdano.multiscreenHelper.app.entity.WeakHandler;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.network.HttpClient2;
import com.obdano.multiscreenHelper.network.ProtocolCommands;
import com.obdano.multiscreenHelper.util.Logger;
import com.obdano.multiscreenHelper.util.TimedMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TvApkDownloadManager {
    private static final String TAG = "TvApkDownloadManager";
    private static final int MSG_BASE = 0x100;
    /**
     * Codes the private handler reacts to: start the next install, retire a watched install, and
     * run the next uninstall.
     */
    private static final int MSG_START_INSTALL = 0x101;
    private static final int MSG_INSTALL_DONE = 0x102;
    private static final int MSG_UNINSTALL = 0x103;
    /**
     * One queued install. key identifies it for add, remove and query; data is an AppInfo or an
     * AppDetailInfo and supplies the package and name; silent picks the install mode passed to the
     * TV. As an inner class it can only be created through a manager instance.
     */
    public class DownloadTask {
        public String title;
        public String key;
        public String savePath;
        /**
         * Last value reported by installProgress for this task.
         */
        public int progress;
        public Object data;
        public boolean silent;
        public WhichPage page;
        /**
         * Read by startInstall when the TV-type flag in Constants2 is set; starting as true makes
         * a new task eligible at once.
         */
        public boolean pending = true;
        /**
         * Read by startInstall on other TVs; set by installProgress at 100 and by the install-done
         * message.
         */
        public boolean finished = false;
    }

    private static TvApkDownloadManager instance = null;
    /**
     * Install queue in order; mutations here that also touch currentTask hold this list's lock.
     */
    public static List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
    /**
     * Uninstall queue; the head is the entry being, or about to be, uninstalled.
     */
    public static List<AppDetailInfo> uninstallList = new ArrayList<AppDetailInfo>();

    /**
     * Bound to this manager; every queue step runs as a message on it, so starts and uninstall
     * ticks are serialised.
     */
    private final Handler handler;
    /**
     * Page handlers that receive status codes; any may be null, and the send helpers then skip it.
     */
    public static Handler updateHandler;
    public static Handler recommendHandler;
    public static Handler categoryHandler;
    public static Handler searchHandler;
    public static Handler detailHandler;
    public static Handler downloadHandler;

    /**
     * Created on first use by getUpdateApk.
     */
    AppUpdateChecker updateChecker;
    public static Handler installHandler;
    /**
     * Which page is on screen; currentPage picks the extra handler that gets progress and refresh
     * messages.
     */
    public enum WhichPage{
        TVINSTALL,
        TVUPDATE,
        TVRECOMMEND,
        TVDETAILACT,
        TVCATEGORY,
        TVSEARCH,
        TVDOWNLOAD,
    }

    /**
     * Task whose install was last handed to the TV; null means nothing is in flight, which is when
     * add and removeSolve schedule a new start.
     */
    private DownloadTask currentTask;
    /**
     * Cancelled by clear() and destory() if still running.
     */
    private AsyncTask<String, Void, Void> backgroundTask = null;
    /**
     * Each allows one re-request after a failed fetch and is set back to true by the next
     * successful fetch.
     */
    public boolean tvListRetry = true;
    public boolean uninstallRetry = true;
    /**
     * Key of the in-flight task whose cancel remove(String) asked for; removeSolve finishes that
     * removal, and clear(0) resets it.
     */
    private String cancelledPackage = null;
    public static WhichPage currentPage = WhichPage.TVRECOMMEND;

    /**
     * Queues an app for uninstall. With the TV-type flag set, duplicates are allowed and the head
     * stays queued until update reports code 2 or 4. Otherwise a package already queued is skipped
     * and a lone entry starts after 3000 ms. Example: adding P then Q quickly leaves [P, Q] with
     * one MSG_UNINSTALL pending.
     */
    public void addToUninstallList(AppDetailInfo apkInfo) {
        if(Constants2.KonkaFlags.isKonkaTV())
        {
            uninstallList.add(apkInfo);
            // The queue starts only when this entry is the only one; otherwise the entry waits
            // for advanceUninstall().
            if(uninstallList.size()==1)
            uninstallNext();
        } else
        {
            if(!containUninstallApk(apkInfo.getPackageName()))
            {
                synchronized (uninstallList){
                    uninstallList.add(apkInfo);
                    // remove is false, so a tick already left pending by uninstallNext is kept;
                    // whichever tick runs first takes the head and reschedules with remove set,
                    // which drops the other.
                    if(uninstallList.size()==1)
                        sendMessageDelayed(3000, handler, MSG_UNINSTALL, false);
                }
            }
        }
    }

    /**
     * Linear scan by package name; a null apkname matches nothing.
     */
    public boolean containUninstallApk(String apkname){
        if(uninstallList != null)
        {
        for(AppDetailInfo apk :uninstallList)
        {

                Logger.debug("MultiScreenHelper", "apk.getPkgname:" + apk.getPackageName() + "  apkName:" + apkname);
                if (apk.getPackageName().equals(apkname))
                    return true;
        }
        }
        return false;
    }

    /**
     * With the TV-type flag set, the head is only peeked, so it stays until advanceUninstall drops
     * it after the TV reports back. Otherwise the head is taken off and another tick follows in
     * 3000 ms, so the list drains one entry per tick: with three entries the requests go out at 0,
     * 3 and 6 s after the first tick, and a fourth tick finds the list empty and ends the chain.
     */
    private void uninstallNext() {
        if (uninstallList!=null&&!uninstallList.isEmpty())
        {
            if(Constants2.KonkaFlags.isKonkaTV()){
                AppDetailInfo currentUnTask = uninstallList.get(0);
                TvAssistantControl.unInstallApk(currentUnTask.getName(), currentUnTask.getPackageName(), 1);
            } else{
                AppDetailInfo currentUnTask = uninstallList.remove(0);
                TvAssistantControl.unInstallApk(currentUnTask.getName(), currentUnTask.getPackageName(), 1);
                sendMessageDelayed(3000, handler, MSG_UNINSTALL, true);
            }
        }
    }

    /*
     * Drops the finished uninstall entry and schedules the next one, if any.
     */
    private void advanceUninstall() {
        if (uninstallList != null && !uninstallList.isEmpty())
            uninstallList.remove(0);
        // Checked again after the removal: with [P, Q], P is dropped and Q is requested 1000 ms
        // later; with [P] alone nothing further is scheduled.
        if (uninstallList != null && !uninstallList.isEmpty())
            sendMessageDelayed(1000, handler, MSG_UNINSTALL, true);
    }

    /**
     * Private so the single instance comes from getTvApkDownloadManager; the UiHandler is created
     * here.
     */
    private TvApkDownloadManager() {
        handler = new UiHandler(this, TAG);
    }

    /**
     * Initialize the global app lists held by MyApplication.
     */
    public static synchronized void initGlobalData() {
        // Each list is created only when null, so lists already filled are kept.
        if (MyApplication.downloadingApks == null) {
            MyApplication.downloadingApks = new ArrayList<>();
        }
        if (MyApplication.updatableApks == null) {
            MyApplication.updatableApks = new ArrayList<>();
        }
        if (MyApplication.installedApks == null) {
            MyApplication.installedApks = new ArrayList<>();
        }
        if (MyApplication.downloadingApks == null) {
            MyApplication.downloadingApks = new ArrayList<>();
        }
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized TvApkDownloadManager getTvApkDownloadManager() {
        if (instance == null)
            instance = new TvApkDownloadManager();
        return instance;
    }

    /**
     * Routes the private message codes back to the manager; if getOwner returns null the message
     * is dropped.
     */
    private static class UiHandler extends WeakHandler<TvApkDownloadManager> {
        public UiHandler(TvApkDownloadManager owner, String TAG) {
            super(owner, TAG);
        }
        @Override
        public void handleMessage(Message msg) {
            TvApkDownloadManager manager = getOwner();
            if (manager == null)
                return;
            switch (msg.what) {
                case MSG_START_INSTALL:
                    manager.startInstall();
                    break;
                case MSG_INSTALL_DONE:
                    // The message carries the task it was scheduled for; if currentTask has since
                    // changed or been cleared, the message is stale and ignored. Example: A
                    // finishes, B starts 1000 ms later, and A's done message arriving at 3000 ms
                    // leaves B alone.
                    if (manager.currentTask == null || manager.currentTask != msg.obj)
                        break;
                    // Marking it finished lets startInstall, on unflagged TVs, pass over it and
                    // start the next unfinished task.
                    synchronized (downloadTasks) {
                        MyApplication.pendingCount = 0;
                        manager.currentTask.finished = true;
                        manager.currentTask = null;
                    }
                    manager.startInstall();
                    break;
                case MSG_UNINSTALL:
                    manager.uninstallNext();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends a task unless one with the same key is queued, and starts the queue when nothing is
     * in flight. Example: with keys [A, B], adding B returns false and changes nothing; adding C
     * appends it, returns true and, if currentTask is null, schedules MSG_START_INSTALL in 1000
     * ms.
     */
    public boolean add(DownloadTask task) {
        if (task == null) {
            return false;
        }
        int i;
        for (i = 0; i < downloadTasks.size(); i++) {
            DownloadTask dt = downloadTasks.get(i);
            // Null slots are skipped rather than compared.
            if (dt == null) {
                continue;
            }
            if (dt.key.equals(task.key)) {
                // repeat add return.
                return false;
            }
        }
        if (i == downloadTasks.size()) {
            synchronized (downloadTasks) {
                downloadTasks.add(task);
            }
            if (currentTask == null && handler != null && !downloadTasks.isEmpty()) {
                // remove is true, so rapid adds leave a single pending start, due 1000 ms after
                // the last add.
                sendMessageDelayed(1000, handler, MSG_START_INSTALL, true);
            }
        }
        return true;
    }

    /**
     * Removes by list equality; currentTask, cancelledPackage and the pages are left untouched,
     * and no lock is held.
     */
    public boolean remove(DownloadTask task) {
        return downloadTasks.remove(task);
    }
    /**
     * Finishes a cancel that remove(String) requested. The task is removed only if the in-flight
     * task still has the cancelled key; then currentTask is cleared, pendingCount reset and the
     * current page sent code 21. Either way, a queue with no in-flight task is restarted in 1000
     * ms. Returns false when nothing was pending cancel or the in-flight task changed;
     * cancelledPackage itself is not reset here.
     */
    public boolean removeSolve(){
        boolean ret = false;
        if(cancelledPackage != null){
            String key = cancelledPackage;
            synchronized (downloadTasks) {
                if (currentTask != null && currentTask.key.equals(key)) {
                    ret = downloadTasks.remove(currentTask);
                    currentTask = null;
                }
            }
            if(ret)
            {
                MyApplication.pendingCount = 0;
                // Only the recommend, category and search pages get code 21, the same code
                // getTvApk sends after reloading the installed list.
                switch (currentPage)
                {
                    case TVRECOMMEND:
                        sendMessage(recommendHandler, 21, false);
                        break;
                    case TVCATEGORY:
                        sendMessage(categoryHandler, 21, false);
                        break;
                    case TVSEARCH:
                        sendMessage(searchHandler, 21, false);
                        break;
                    default:
                        break;
                }
            }
            if (currentTask == null && handler != null && !downloadTasks.isEmpty()) {
                sendMessageDelayed(1000, handler, MSG_START_INSTALL, true);
            }
        }
        return ret;
    }

    /**
     * Removes a queued task by key. A task not in flight is removed at once, the current page gets
     * code 21 and true is returned. The in-flight task stays: its key goes into cancelledPackage,
     * the TV is asked to cancel when supported, and false is returned; removeSolve takes it out
     * later. An unknown key returns false.
     */
    public boolean remove(String key) {
        boolean ret = false;
        int i;
        for (i = 0; i < downloadTasks.size(); i++) {
            DownloadTask dt = downloadTasks.get(i);
            if (dt == null) {
                continue;
            }
            if (dt.key.equals(key)) {
                break;
            }
        }
        // i equals the size only when the loop found no match.
        if (i != downloadTasks.size()) {
            DownloadTask dt = downloadTasks.get(i);
            if (dt != null) {
                if (currentTask != null && currentTask.key.equals(key)) {
                    String pkgName = null;
                    // pkgName stays null when data is neither type, and is passed to
                    // cancelApkInstall as is.
                    if (currentTask.data instanceof AppDetailInfo) {
                        pkgName = ((AppDetailInfo) currentTask.data).getPackageName();
                    } else if (currentTask.data instanceof AppInfo) {
                        pkgName = ((AppInfo) currentTask.data).getPackageName();
                    }
                    cancelledPackage = key;
                    if (TvAssistantControl.isSupportTvAssistant()) {
                        TvAssistantControl.cancelApkInstall(pkgName);
                        // don't remove from downloadTasks here, remove it when
                        // set current task to null
                    }
                } else {
                    synchronized (downloadTasks) {
                        ret = downloadTasks.remove(dt);
                    }
                }
            }
        }
        if(ret){
            switch (currentPage)
            {
                case TVRECOMMEND:
                    sendMessage(recommendHandler, 21, false);
                    break;
                case TVCATEGORY:
                    sendMessage(categoryHandler, 21, false);
                    break;
                case TVSEARCH:
                    sendMessage(searchHandler, 21, false);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * Schedules a start in 1000 ms, replacing any pending one, whenever tasks are queued; the
     * return value is always false.
     */
    public boolean reInstall() {
        if (handler != null && !downloadTasks.isEmpty()) {
                sendMessageDelayed(1000, handler, MSG_START_INSTALL, true);
            }
        return false;
    }

    /**
     * Runs on the private handler. Scans from the front for the first eligible task, makes it
     * current and hands it to the TV; the first installApk argument is 1 for silent tasks and 2
     * otherwise. When the assistant is unsupported or no task qualifies, nothing starts and
     * currentTask keeps its value.
     */
    private void startInstall() {
        Log.i("MultiScreenHelper", "toDownload apk for install.");
        if (TvAssistantControl.isSupportTvAssistant()) {
            for (int i = 0; i < downloadTasks.size(); i++) {
                DownloadTask next = downloadTasks.get(i);
                // Konka TVs pick pending tasks, others pick unfinished ones
                boolean getIt = next.pending;
                if(!Constants2.KonkaFlags.isKonkaTV())
                {
                    getIt = !next .finished;
                }
                if (getIt) {
                    currentTask = next;
                    if (currentTask.data instanceof AppInfo) {
                        if (currentTask.silent) {
                            TvAssistantControl.installApk(1, (AppInfo) currentTask.data);
                        } else {
                            TvAssistantControl.installApk(2, (AppInfo) currentTask.data);
                        }
                    } else {
                        if (currentTask.silent) {
                            TvAssistantControl.installApk(1, (AppDetailInfo) currentTask.data);
                        } else {
                            TvAssistantControl.installApk(2, (AppDetailInfo) currentTask.data);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * With remove set, queued messages of the same code are dropped first, so the new one replaces
     * them; a null handler is skipped.
     */
    private void sendMessage(Handler handler, int msg, boolean remove) {
        if (handler == null) {
            return;
        }
        if (remove && handler.hasMessages(msg)) {
            handler.removeMessages(msg);
        }
        handler.sendEmptyMessage(msg);
    }

    /**
     * Delayed variant: with remove set, the new message replaces earlier ones of the same code,
     * which restarts the wait.
     */
    private void sendMessageDelayed(int delay, Handler handler, int msg, boolean remove) {
        if (handler == null) {
            return;
        }
        if (remove && handler.hasMessages(msg)) {
            handler.removeMessages(msg);
        }
        handler.sendEmptyMessageDelayed(msg, delay);
    }

    /**
     * Sends code what with arg1 and arg2 in a pooled Message; a null handler is skipped.
     */
    private void sendMessageWithArgs(Handler handler, int what, int arg1, int arg2) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();

        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        handler.sendMessage(msg);
    }
    /**
     * Like sendMessageWithArgs, but carries a String in obj; here it always passes a package name.
     */
    private void sendMessageWithObject(Handler handler, int what, int arg1, String obj) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();

        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Delayed variant of sendMessageWithArgs.
     */
    private void sendMessageWithArgsDelayed(int delay, Handler handler, int what, int arg1, int arg2) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();

        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        handler.sendMessageDelayed(msg, delay);
    }
    /**
     * Handles a status update reported by the TV and forwards it to the pages
     * that show install state.
     *
     * @param what
     *            the update type for this update.
     *
     */
    public void update(int what, String packageName) {
        // Code 1 runs the install-success path and 3 the failure path. Codes 2 and 4 advance the
        // uninstall queue when the TV-type flag is set, and 2 also reloads the installed list.
        // Other codes only take part in the broadcasts below.
        switch (what) {
            case 1:
                // The detail page gets the package first; then the success handling runs, the
                // installed list is reloaded, and LiveFactory.sendLiveInfo gets the package and
                // the selected channel.
                sendMessageWithObject(detailHandler, 32, what, packageName);
                onInstallSuccess(packageName);
                getTvApk(false);
                LiveFactory.sendLiveInfo(packageName, MyApplication.selectedChannel);
                break;
            case 2:
                if(Constants2.KonkaFlags.isKonkaTV()){
                    advanceUninstall();
                }
                getTvApk(false);
                break;
            case 3:
                onInstallFailed(packageName);
                break;
            case 4:
                if(Constants2.KonkaFlags.isKonkaTV()){
                advanceUninstall();
                }
                break;
            default:
                break;
        }
        // notify all other pages which are going to update themselves for
        // install.
        if (installHandler!=null)
            sendMessageWithArgs(installHandler, 32, what, 0);
        // The install and update pages get every code as arg1 of message 32; the download page
        // gets only codes 1, 3, 5 and 6.
        if (updateHandler != null) {
            sendMessageWithArgs(updateHandler, 32, what, 0);
        }
        if (downloadHandler != null
                && (1 == what || 3 == what || 5 == what || 6 == what)) {
            sendMessageWithArgs(downloadHandler, 32, what, 0);
        }
        // Only code 3 is also sent to the page in currentPage.
        if (3 == what) {
            switch (currentPage) {
                case TVRECOMMEND:
                    sendMessageWithArgs(recommendHandler, 32, what, 0);
                    break;
                case TVCATEGORY:
                    sendMessageWithArgs(categoryHandler, 32, what, 0);
                    break;
                case TVSEARCH:
                    sendMessageWithArgs(searchHandler, 32, what, 0);
                    // the detail page is notified as well
                case TVDETAILACT:
                    sendMessageWithObject(detailHandler,32,what,packageName);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the success text on EventBus, refreshes the TV app data via getUninstallData and
     * reports the package to the server; currentTask is not changed here.
     */
    private void onInstallSuccess(String pkgName) {
        EventBus.getDefault().post(
                new TimedMessage(MyApplication.instance
                        .getString(R.string.tv_install_success)));
        getUninstallData(); // update all installed apps.
        reportDownload(pkgName);
    }

    /**
     * With tasks queued, retires the in-flight task as failed. It removes the task and posts its
     * name before the failure text, then clears currentTask and resets pendingCount. It also
     * schedules the next start in 1000 ms, sends code 19 to the download page and code 3 with the
     * package to the detail page. With an empty queue only the plain failure text is posted.
     */
    private void onInstallFailed(String pkgName) {
        if (downloadTasks.size() > 0) {
            synchronized (downloadTasks) {
                synchronized (downloadTasks) {
                    downloadTasks.remove(currentTask);
                    // Stays empty when there is no current task or the data is of another type, so
                    // the message is just the failure text.
                    String temp = "";
                    String pkg = null;
                    if (currentTask != null) {
                        if (currentTask.data instanceof AppDetailInfo) {
                            temp = ((AppDetailInfo) currentTask.data).getName();
                            pkg = ((AppDetailInfo) currentTask.data).getPackageName();
                        } else if (currentTask.data instanceof AppInfo) {
                            AppInfo task = (AppInfo) currentTask.data;
                            temp = task.getName();
                            pkg = task.getPackageName();
                        }
                    }
                    EventBus.getDefault().post(
                            new TimedMessage(temp + MyApplication.instance
                                    .getString(R.string.tv_install_fail)));
                    currentTask = null;
                    MyApplication.pendingCount = 0;

                    // check the next one to install
                    if (handler != null && !downloadTasks.isEmpty()) {
                        sendMessageDelayed(1000, handler, MSG_START_INSTALL,
                                true);
                    }

                    if (downloadHandler != null) {
                        downloadHandler.sendEmptyMessage(19);
                    }
                    sendMessageWithObject(detailHandler, 32, 3, pkg);

                    currentTask = null;
                }
            }
        } else {
            EventBus.getDefault().post(
                    new TimedMessage(MyApplication.instance
                            .getString(R.string.tv_install_fail)));
        }
    }

    public void installProgress(int progress) {
        // Ignored when no install is in flight. Progress goes to the recommend page as code 34
        // with the value in arg1, and also to the page in currentPage for category, search,
        // detail, update and download.
        if (currentTask != null) {
            // Kept because currentTask is cleared below, yet the done message must still name this
            // task.
            DownloadTask doneTask = currentTask;
            currentTask.progress = progress;
            sendMessageWithArgs(recommendHandler, 34, progress, 0);
            switch (currentPage) {
                case TVCATEGORY:
                    sendMessageWithArgs(categoryHandler, 34, progress, 0);
                    break;
                case TVSEARCH:
                    sendMessageWithArgs(searchHandler, 34, progress, 0);
                    break;
                case TVDETAILACT:
                    sendMessageWithArgs(detailHandler, 34, progress, 0);
                    break;
                case TVUPDATE:
                    sendMessageWithArgs(updateHandler, 34, progress, 0);
                    break;
                case TVDOWNLOAD:
                    sendMessageWithArgs(downloadHandler, 34, progress, 0);
                    break;
                default:
                    break;
            }
            if(progress >= 100){
            // At 100 or more the task is retired. The calling thread is blocked for 50 ms, then
            // the task is marked finished, removed and cleared. The next start is scheduled in
            // 1000 ms and the download page gets code 19.
            SystemClock.sleep(50);
            currentTask.finished = true;
            String apkName = "";
            // remove the task whether it succeeded or not.
            if (currentTask.data != null) {
                if (currentTask.data instanceof AppDetailInfo) {
                    apkName = ((AppDetailInfo) currentTask.data).getName();
                } else if (currentTask.data instanceof AppInfo) {
                    apkName = ((AppInfo) currentTask.data).getName();
                }
            }
            synchronized (downloadTasks) {
                downloadTasks.remove(currentTask);
                currentTask = null;
            }
            MyApplication.pendingCount = 0;
            // check the next one to install
            if (currentTask == null && handler != null
                    && !downloadTasks.isEmpty()) {
                sendMessageDelayed(1000, handler, MSG_START_INSTALL, true);
            }
            if (downloadHandler != null) {
                downloadHandler.sendEmptyMessage(19);
            }
            EventBus.getDefault().post(
                    new TimedMessage(apkName+ MyApplication.instance
                            .getApplicationContext()
                            .getResources()
                            .getString(R.string.tv_download_success)));
        }
            // on non-Konka TVs, mark the running install as done after a delay
            if (progress >= 100 && !Constants2.KonkaFlags.isKonkaTV() && handler != null && !downloadTasks.isEmpty()) {
                // Only one done message is kept pending; it arrives 3000 ms later carrying
                // doneTask, and UiHandler acts only if that same task is current then.
                handler.removeMessages(MSG_INSTALL_DONE);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_INSTALL_DONE, doneTask), 3000);
            }
        }
    }

    public int size() {
        return downloadTasks.size();
    }

    public boolean isEmpty() {
        return downloadTasks.isEmpty();
    }

    /**
     * Resets everything: cancels a running background task, empties the install and uninstall
     * queues and the three MyApplication app lists, and clears currentTask. If anything was
     * non-empty, the recommend, update, download and category pages get code 19. Unlike clear(0),
     * nothing is sent to the TV.
     */
    public void clear() {
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            backgroundTask.cancel(true);
        }
        boolean needNotify = false;
        synchronized (downloadTasks) {
            if (downloadTasks != null && !downloadTasks.isEmpty()) {
                downloadTasks.clear();
                needNotify = true;
            }
            currentTask = null;
        }
        if (uninstallList != null && !uninstallList.isEmpty()) {
            uninstallList.clear();
            needNotify = true;
        }

        if (MyApplication.installedApks != null && !MyApplication.installedApks.isEmpty()) {
            MyApplication.installedApks.clear();
            needNotify = true;
        }
        if (MyApplication.downloadingApks != null && !MyApplication.downloadingApks.isEmpty()) {
            MyApplication.downloadingApks.clear();
            needNotify = true;
        }
        if (MyApplication.updatableApks != null && !MyApplication.updatableApks.isEmpty()) {
            MyApplication.updatableApks.clear();
            needNotify = true;
        }
        if (needNotify) {
            sendMessage(recommendHandler, 19, false);
            sendMessage(updateHandler, 19, false);
            sendMessage(downloadHandler, 19, false);
            sendMessage(categoryHandler, 19, false);
        }
    }

    /**
     * Only stops a running background task; queues and lists are kept.
     */
    public void destory() {
        if (backgroundTask != null && backgroundTask.getStatus() == AsyncTask.Status.RUNNING) {
            backgroundTask.cancel(true);
        }
    }

    /**
     * Type 0 asks the TV to cancel the in-flight install when supported and clears
     * cancelledPackage, so a later removeSolve does nothing. It then empties the queue and
     * currentTask without notifying any page. Other types, or an empty queue, leave everything as
     * is.
     */
    public void clear(int type) {
        if (downloadTasks != null && !downloadTasks.isEmpty()) {
            switch (type) {
                case 0: {
                    // need to cancel current install
                    if (currentTask != null) {
                        String uri = null;
                        if (currentTask.data instanceof AppDetailInfo) {
                            uri = ((AppDetailInfo) currentTask.data).getPackageName();
                        } else if (currentTask.data instanceof AppInfo) {
                            uri = ((AppInfo) currentTask.data).getPackageName();
                        }
                        cancelledPackage = null;
                        if (TvAssistantControl.isSupportTvAssistant()) {
                            TvAssistantControl.cancelApkInstall(uri);
                        }
                    }
                    synchronized (downloadTasks) {
                        downloadTasks.clear();
                        currentTask = null;
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the first task with this key, or null for a null or empty key or no match; null
     * slots are skipped.
     */
    public DownloadTask query(String key) {
        if (key == null || TextUtils.isEmpty(key)) {
            return null;
        }
        if (downloadTasks.isEmpty()) {
            return null;
        }
        for (int i = 0; i < downloadTasks.size(); i++) {
            DownloadTask task = downloadTasks.get(i);
            if (task != null && task.key.equals(key)) {
                return task;
            }
        }
        return null;
    }

    /*
     * Handles an app list reported by the TV assistant.
     */
    public void GetTvAssistantApkList(int listtype, String apkList) {
        Log.i("MultiScreenHelper", "GetTvAssistantApkList type:" + listtype);
        // Type 1 fills MyApplication.downloadingApks from apkList and sends code 5 with arg1 1 to
        // the update page. Type 3 stores apkList as MyApplication.currentDevice, which
        // getUninstallData uses as the URL path, then fetches that data.
        switch (listtype) {
            case 1:
                ApkXmlParser.getApkXmlParser().formatResponseApkUpdate(apkList,
                        MyApplication.downloadingApks);
                Log.i("MultiScreenHelper",
                        "MyApplication.mTvUpdateAppList size:"
                                + MyApplication.downloadingApks.size());
                sendMessageWithArgs(updateHandler, 5, 1, 0);
                break;
            case 3:
                MyApplication app = MyApplication.instance;
                MyApplication.currentDevice = apkList;
                getUninstallData();
                break;
            default:
                break;
        }
    }

    public void getUninstallData() {
        try {
            if (MyApplication.instance != null
                    && MyApplication.instance.deviceManager != null
                    && MyApplication.instance.deviceManager.getmDevInfo() != null
                    && MyApplication.instance.appStateHolder != null) {
                String ip = MyApplication.instance.deviceManager.getmDevInfo()
                        .getLocalIp();

                int port = MyApplication.instance.appStateHolder.info
                        .getTvHttpPort();

                String path = "http://" + ip + ":" + port
                        + "/" + MyApplication.currentDevice;
                Logger.debug("MultiScreenHelper", "apkpath:" + path);

                HttpClient2.httpGetotherString(path, TAG, new HttpClient2.HttpCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        // Re-arms the single re-request that onFail may send.
                        uninstallRetry = true;
                        String data = (String) object;
                        Log.i("MultiScreenHelper", "uninstall data:" + data);
                        if (data != null) {
                            ApkXmlParser.getApkXmlParser().parserData(data,
                                    MyApplication.updatableApks);
                            sendMessageWithArgs(updateHandler, 5, 3, 0);
                        }
                    }

                    @Override
                    public void onFail() {
                        if(uninstallRetry){
                            uninstallRetry = false;
                            // retry once by requesting the app info from the TV again
                            ProtocolCommands.getTvAppInfo(3);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the shared static list itself, so callers see and can change the live queue.
     */
    public List<DownloadTask> getDownloadAppList(){
        return downloadTasks;
    }
    public DownloadTask getCurrentTask(){
        return currentTask;
    }
    /**
     * Posts the package to the download-report address; null or empty names are skipped and the
     * reply is only logged.
     */
    private void reportDownload(final String packageName){
        if(!TextUtils.isEmpty(packageName)){
            HttpClient2.httpPostString(ApiUrls.saveDownloadAddr(),TAG, new HttpClient2.HttpCallback<String>() {
                @Override
                public void onSuccess(String object) {
                    Log.i("MultiScreenHelper","UpdateSuccessAsync:"+object);
                }
                @Override
                public void onFail() {

                }
            },ApiUrls.saveDownloadInfo(packageName));
        }
    }
    /**
     * Reloads the installed-app list from the TV, but only while the device is online. The URL
     * defaults to port 8089 and a fixed file path, and is replaced by the app state's HTTP port
     * and path when a path is set. After TvInstalledApkInfo.parse, the recommend page gets code 21
     * after 500 ms and the category, search and install pages get it at once.
     */
    public void getTvApk(final boolean push) {
        try {
            if (MyApplication.instance != null
                    && MyApplication.instance.deviceManager != null
                    && MyApplication.instance.deviceManager.getDevOnlineState()
                    && MyApplication.instance.deviceManager.getmDevInfo() != null) {
                String ip = MyApplication.instance.deviceManager.getmDevInfo()
                        .getLocalIp();
                String url = "http://" + ip + ":8089" + "/data/data/com.konka.tvbutlerfortv/files/post.xml";
                if (MyApplication.instance.appStateHolder != null
                        && MyApplication.instance.appStateHolder.info.getTvpath() != null) {
                    url = "http://" + ip + ":" + MyApplication.instance.appStateHolder.info.getTvHttpPort() + MyApplication.instance.appStateHolder.info.getTvpath();
                }

                Log.i("TvApkDownloadManager", "install app list address:"
                        + url);
                HttpClient2.httpGetotherString(url, TAG, new HttpClient2.HttpCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        // Re-arms the single re-request that onFail may send.
                        tvListRetry = true;
                        String data = (String) object;
                        Logger.debug(TAG, "formTVList data:"+data);

                        if (data != null) {
                            try {
                                TvInstalledApkInfo.parse(data);
                                sendMessageDelayed(500, recommendHandler, 21, false);
                                sendMessage(categoryHandler, 21, false);
                                sendMessage(searchHandler, 21, false);
                                sendMessage(installHandler, 21, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        Logger.debug("MultiScreenHelper", "formTVList error");
                        if(tvListRetry){
                            tvListRetry = false;
                            // retry once by requesting the device info from the TV again
                            com.obdano.multiscreenHelper.network.ProtocolCommands.getTvDeviceInfo();
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the checker through AppFactory on the first call and hands it
     * MyApplication.installedApks.
     */
    public void getUpdateApk() {
        if(updateChecker==null)
            updateChecker = AppFactory.getAppCheckUpdate();
        updateChecker.checkUpdate(MyApplication.installedApks);
    }
}
