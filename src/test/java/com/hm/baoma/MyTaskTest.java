/*
 * Drives the member's task screens under Robolectric: each test seeds the shared Store with member
 * tasks through taken, launches activities, taps views, and then checks lists, texts, started
 * intents and the Store. A fake media store provider is registered before each test. It serves
 * photo rows whose files shoot and photo write as real PNGs on mounted external storage, and it
 * can hold queries on a latch to act like a slow scan. Helpers unwrap header-wrapped list
 * adapters, so counts and row clicks deal in data rows only. pullUp calls the pull list's private
 * listener through reflection.
 */
package com.hm.baoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;
import backend.TaskActions;

import com.example.newmic.PicfilterActivity;
import com.example.newmic.PicfilterActivity2;
import com.example.newmic.util.SelectImageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.loveplusplus.demo.image.ImagePagerActivity2;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My tasks: running and finished lists, a running task with its screenshots, giving accounts back, a finished task. */
public class MyTaskTest extends AppTestBase {

    /**
     * Created and signed in by the first taken call of a test and reused after that, so every task
     * a test seeds belongs to this one member.
     */
    private Store.Member member;
    private Media media;

    @Before
    public void device() {
        // Registers Media for the MediaStore authority, so resolver calls on MediaStore URIs reach
        // it; the instance is kept so a test can set its latch and read its held threads.
        media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // photo writes its files under the external storage directory, which is marked mounted for
        // code that checks the storage state first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A task the signed-in member took with these WeChat accounts (as addMemberTask keeps it). */
    private TaskActions.MemberTask taken(String taskId, boolean finished, String... wechats) {
        if (member == null) {
            member = member("zhang01", "secret1");
            signIn(member);
        }
        TaskActions.MemberTask task = new TaskActions.MemberTask();
        // The new id is what the detail screens later receive as their member_task_id extra.
        task.member_task_id = Store.get().newId();
        task.member_id = member.member_id;
        task.task_id = taskId;
        // Accounts keep their given order; the give-back test relies on the first row being the
        // first account passed here.
        task.wechats.addAll(Arrays.asList(wechats));
        task.finished = finished;
        // Appended in call order, so memberTasks.get(0) is the first task a test took.
        Store.get().memberTasks.add(task);
        return task;
    }

    private Intent detailOf(Class<?> type, TaskActions.MemberTask task) {
        // The detail screens receive the task only through this string extra.
        return new Intent(context, type).putExtra("member_task_id", task.member_task_id);
    }

    /** A photo on the device: a file under the external storage's camera folder. */
    private String photo(String name) throws Exception {
        // The path ends in DCIM/Camera/<name>; the picker tests expect the photos grouped under a
        // folder shown as Camera with its count.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        // A fresh storage root has no Camera folder yet; the return value is ignored because the
        // folder may already exist from an earlier photo.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40x30 PNG, so code that opens or decodes the file finds an actual
            // image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The device's media store: photo rows (_data is the file), added and updated as a gallery and a camera do. */
    public static class Media extends ContentProvider {
        /**
         * Position i-1 holds the photo with row id i; rows are never removed, because delete
         * returns 0, so ids stay stable.
         */
        private final List<String> files = new ArrayList<>();
        /**
         * A count of 0 lets queries pass; a test swaps in a latch of count 1 to block the next
         * query until it counts down.
         */
        CountDownLatch scan = new CountDownLatch(0); // holds queries, as a long scan of many photos does
        /**
         * Written from the querying thread while the test thread reads its size and joins its
         * entries, hence a copy-on-write list.
         */
        final List<Thread> held = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is the list size after the add: the first insert gets id 1, the
            // second id 2.
            files.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The id at the end of the URI picks the row to replace, so id 1 rewrites position 0;
            // an id with no inserted row throws IndexOutOfBoundsException.
            files.set((int) ContentUris.parseId(uri) - 1, values.getAsString(MediaStore.Images.Media.DATA));
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // With no projection the rows carry _ID, DATA and ORIENTATION.
            String[] names = columns != null ? columns : new String[] { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
            // The calling thread is recorded before it blocks, so a test can see that a query is
            // waiting and later join it.
            if (scan.getCount() > 0) {
                held.add(Thread.currentThread());
                try {
                    scan.await();
                } catch (InterruptedException e) {
                    // query cannot throw checked exceptions, so an interrupt is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
            MatrixCursor cursor = new MatrixCursor(names);
            // For a single-row URI such as .../media/2 the last segment is the id; for the table
            // URI it is not numeric, and every row matches.
            String id = uri.getLastPathSegment();
            for (int i = 1; i <= files.size(); i++) {
                // Example: id "2" keeps only i = 2, while a non-numeric segment keeps rows 1 to
                // files.size().
                if (!id.matches("\\d+") || Integer.parseInt(id) == i) {
                    Object[] row = new Object[names.length];
                    for (int c = 0; c < names.length; c++) {
                        // _ID is the 1-based position, ORIENTATION is always 0, and any other
                        // requested column gets the file's name.
                        row[c] = names[c].equals(MediaStore.Images.Media.DATA) ? files.get(i - 1)
                                : names[c].equals(MediaStore.Images.Media._ID) ? i
                                : names[c].equals(MediaStore.Images.ImageColumns.ORIENTATION) ? 0
                                : new File(files.get(i - 1)).getName();
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** Takes a photo into the media store, as the device's camera does. */
    private void shoot(String name) throws Exception {
        // DATA holds the path of the PNG just written, which is what later queries return for this
        // row.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo(name));
        // Lands in Media through the resolver, where the row id equals the number of inserts so
        // far.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Pull-to-refresh lists wrap their adapter in a HeaderViewListAdapter whose count includes
        // headers and footers; the wrapped adapter counts data rows only.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(AdapterView<?> list) {
        // Grids and other adapter views use their adapter directly; a list with no adapter yet
        // counts 0, so waitFor conditions can run before the first load.
        ListAdapter adapter = list instanceof ListView ? rows((ListView) list) : (ListAdapter) list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static void clickRow(AdapterView<?> list, int row) {
        // Turns a data row into an adapter position by adding the headers: with one header, row 5
        // becomes position 6, matched against the outer adapter.
        int position = row + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // Builds a fresh row view and fires the item click listener, as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing from the layout or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The running (0) or finished (1) page of my tasks. */
    private static View myTasks(FragmentActivity activity, int page) {
        // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position;
        // getView is null if that page has not been created.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.task_sort + ":" + page).getView();
    }

    private static PullToRefreshListView list(View page) {
        return (PullToRefreshListView) page.findViewById(R.id.news_list);
    }

    private static void pullUp(PullToRefreshListView view) throws Exception {
        // The listener sits in a private field of PullToRefreshBase; reading it and calling
        // onPullUpToRefresh runs the load-more path with no drag gesture.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(view)).onPullUpToRefresh(view);
    }

    @Test
    public void myTasksListRunningAndFinishedByPages() throws Exception {
        // Launched before any task exists, so both pages first show their empty layout.
        MainViewPager main = launch(MainViewPager.class, null); // a new member's first load is empty
        View[] pages = { myTasks(main, 0), myTasks(main, 1) };
        waitFor(() -> pages[0].findViewById(R.id.no_task_lay).getVisibility() == View.VISIBLE
                && pages[1].findViewById(R.id.no_task_lay).getVisibility() == View.VISIBLE);
        // Six running tasks, 101 to 106, plus one finished task below.
        for (int i = 0; i < 6; i++) {
            taken("10" + (i + 1), false, "wx" + i);
        }
        TaskActions.MemberTask done = taken("101", true, "wx9");
        for (View page : pages) {
            // A tap on the empty layout makes each page load again, now with the seeded tasks.
            page.findViewById(R.id.no_task_lay).performClick();
        }
        PullToRefreshListView running = list(pages[0]);
        ListView finished = list(pages[1]).getRefreshableView();
        // The first load shows five of the six running tasks; the sixth needs a pull-up.
        waitFor(() -> count(running.getRefreshableView()) == 5 && count(finished) == 1);
        assertTrue(running.getMode().showFooterLoadingLayout()); // pull-up is on
        pullUp(running);
        waitFor(() -> count(running.getRefreshableView()) == 6);
        // A pull-up after all six rows are shown finds nothing more and shows a toast.
        pullUp(running);
        waitForToast("没有更多任务了");

        // Row 5 is the last of six, and its id is that of the first task taken, so the earliest
        // task is listed last.
        clickRow(running.getRefreshableView(), 5);
        // getNextStartedActivity takes the intent off the queue, so the next call sees only the
        // finished row's intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RunningTaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Store.get().memberTasks.get(0).member_task_id, intent.getStringExtra("member_task_id"));
        clickRow(finished, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FinishedTaskDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(done.member_task_id, intent.getStringExtra("member_task_id"));
    }

    @Test
    public void runningTaskSendsScreenshotsPickedFromAlbumAndIsSubmitted() throws Exception {
        TaskActions.MemberTask task = taken("101", false, "wx_a", "wx_b");
        // Two photos go into the Camera folder before the picker scans the media store.
        shoot("a.png");
        shoot("b.png");
        MainViewPager main = launch(MainViewPager.class, null);
        View runningPage = myTasks(main, 0);
        waitFor(() -> count(list(runningPage).getRefreshableView()) == 1);
        RunningTaskDetailActivity detail = launch(RunningTaskDetailActivity.class, detailOf(RunningTaskDetailActivity.class, task));
        waitFor(() -> text(detail, R.id.tv_title).equals("为“最美乡村教师”评选投票"));
        assertEquals("上传图片(0/2)", text(detail, R.id.tv));
        assertEquals("已选择微信(2)", text(detail, R.id.tv_WeChat_info));

        // With no screenshots chosen, the bottom button opens the picker; after two are chosen the
        // same button submits.
        click(detail, R.id.rl_bottom);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        // Robolectric does not start the requested activity, so the picker is built from the
        // captured intent.
        PicfilterActivity picker = Robolectric.buildActivity(PicfilterActivity.class, pick).setup().get();
        waitFor(() -> picker.findViewById(R.id.pic_filter_listView) != null
                && count((ListView) picker.findViewById(R.id.pic_filter_listView)) == 1);
        ListView albums = (ListView) picker.findViewById(R.id.pic_filter_listView);
        assertEquals("Camera(2)", ((TextView) albums.getAdapter().getView(0, null, albums)
                .findViewById(R.id.pic_filter_item_textView)).getText().toString());
        clickRow(albums, 0);
        AdapterView<?> photos = (AdapterView<?>) picker.findViewById(R.id.gridView);
        assertEquals(2, count(photos));
        for (int i = 0; i < 2; i++) {
            photos.getAdapter().getView(i, null, photos).findViewById(R.id.toggle_button).performClick();
        }
        assertEquals("2/2", text(picker, R.id.send_num_text));
        click(picker, R.id.send_button);
        // The picker's result is handed to the detail screen by hand, as the system would on
        // return.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("完成任务", text(detail, R.id.tv));
        AdapterView<?> shots = (AdapterView<?>) detail.findViewById(R.id.grid1);
        assertEquals(2, count(shots));
        clickRow(shots, 1);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity2.class.getName(), preview.getComponent().getClassName());
        // The tapped grid position is passed on as the pager's start position.
        assertEquals(1, preview.getIntExtra("position", 0));
        assertTrue(preview.getStringArrayListExtra("images").get(1).endsWith("DCIM/Camera/b.png"));

        click(detail, R.id.rl_bottom);
        // Submitting marks the task finished, keeps both uploads, adds 16 points, and empties the
        // running page again.
        waitForToast("任务已提交，获得16积分");
        assertTrue(detail.isFinishing());
        assertTrue(task.finished);
        assertEquals(2, task.upload_img.size());
        assertEquals(16, member.integral);
        waitFor(() -> runningPage.findViewById(R.id.no_task_lay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pickerKeepsFoldersAfterRecreateAndBackClosesItWithoutLeftButton() throws Exception {
        shoot("a.png");
        // The same checks run on both picker activities.
        for (Class<? extends FragmentActivity> type : Arrays.asList(PicfilterActivity.class, PicfilterActivity2.class)) {
            Intent intent = new Intent(context, type).putExtra("dataList", new ArrayList<String>())
                    .putExtra("select_image_info", new SelectImageInfo()); // no left title button
            // A fresh latch of count 1 is set before setup, so the picker's first media query
            // blocks; held is cleared of the last loop's thread.
            media.scan = new CountDownLatch(1);
            media.held.clear();
            ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(type, intent).setup();
            // Waits until the scan's query is blocked, so the recreate below happens mid-scan.
            waitFor(() -> media.held.size() == 1);
            controller.recreate(); // a rotation while the photos are scanned
            // Releases the held query, and the join waits until that thread has returned before
            // any check.
            media.scan.countDown();
            media.held.get(0).join();
            waitFor(() -> controller.get().findViewById(R.id.pic_filter_listView) != null);
            ListView albums = (ListView) controller.get().findViewById(R.id.pic_filter_listView);
            // One folder after a recreate during the scan, neither lost nor listed twice.
            assertEquals(1, count(albums));
            assertEquals("Camera(1)", ((TextView) albums.getAdapter().getView(0, null, albums)
                    .findViewById(R.id.pic_filter_item_textView)).getText().toString());
            FragmentActivity picker = controller.recreate().get(); // and one after the scan
            waitFor(() -> picker.findViewById(R.id.pic_filter_listView) != null);
            // Both down and up events are sent, as a hardware back press delivers them.
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(type.getSimpleName(), picker.isFinishing());
        }
    }

    @Test
    public void cameraPhotoIsShownButTooFewScreenshotsAreRefused() throws Exception {
        TaskActions.MemberTask task = taken("101", false, "wx_a", "wx_b");
        RunningTaskDetailActivity detail = launch(RunningTaskDetailActivity.class, detailOf(RunningTaskDetailActivity.class, task));
        waitFor(() -> text(detail, R.id.tv).equals("上传图片(0/2)"));
        click(detail, R.id.tv_camera);
        Intent camera = shadowOf(detail).getNextStartedActivity();
        // The camera intent carries an output URI; the test plays the camera by writing a file
        // into that row.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.Images.Media.DATA, photo("c.png"));
        // The URI's trailing id picks the row Media.update replaces, so it must belong to an
        // inserted row.
        context.getContentResolver().update((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shot, null, null);
        // RESULT_OK with empty data, so the photo can only come through the output URI.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("完成任务", text(detail, R.id.tv));
        assertEquals(1, count((AdapterView<?>) detail.findViewById(R.id.grid1)));

        click(detail, R.id.rl_bottom);
        // One screenshot for two accounts is refused with a toast, and nothing is recorded on the
        // task.
        waitForToast("请上传2张截图");
        assertTrue(detail.findViewById(R.id.rl_bottom).isClickable()); // the upload can be tried again
        assertFalse(detail.isFinishing());
        assertFalse(task.finished);
        assertTrue(task.upload_img.isEmpty());
    }

    @Test
    public void accountsAreGivenBackSomeThenAll() {
        TaskActions.MemberTask task = taken("101", false, "wx_a", "wx_b", "wx_c");
        // The task's left vote count before any give-back; each returned account raises it by one.
        int left = Store.get().tasks.get("101").left_vote_num;
        RunningTaskDetailActivity detail = launch(RunningTaskDetailActivity.class, detailOf(RunningTaskDetailActivity.class, task));
        waitFor(() -> text(detail, R.id.tv_WeChat_info).equals("已选择微信(3)"));
        click(detail, R.id.title_right_btn);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        BackMemberTaskWechatActivity back = launch(BackMemberTaskWechatActivity.class, intent);
        ListView accounts = ((PullToRefreshListView) back.findViewById(R.id.news_list)).getRefreshableView();
        waitFor(() -> count(accounts) == 3);
        // Row 3 lies past the three accounts, a hint row; tapping it must select no account.
        clickRow(accounts, 3); // the hint below the accounts
        // Confirming with nothing chosen shows a toast and leaves the screen open.
        click(back, R.id.rl_bottom_inner2);
        assertEquals("请先选择微信号", ShadowToast.getTextOfLatestToast());
        // Selects the first account, wx_a.
        clickRow(accounts, 0);
        click(back, R.id.rl_bottom_inner2);
        waitFor(back::isFinishing);
        assertEquals("退单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("wx_b", "wx_c"), task.wechats);
        assertEquals(left + 1, Store.get().tasks.get("101").left_vote_num);
        // The give-back result reaches the detail screen, which then shows two accounts.
        shadowOf(detail).receiveResult(intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        waitFor(() -> text(detail, R.id.tv_WeChat_info).equals("已选择微信(2)"));

        click(detail, R.id.title_right_btn);
        intent = shadowOf(detail).getNextStartedActivity();
        BackMemberTaskWechatActivity all = launch(BackMemberTaskWechatActivity.class, intent);
        waitFor(() -> count(((PullToRefreshListView) all.findViewById(R.id.news_list)).getRefreshableView()) == 2);
        // inner1 then inner2 gives back both remaining accounts, which removes the task from
        // memberTasks and raises the left count to left + 3.
        click(all, R.id.rl_bottom_inner1);
        click(all, R.id.rl_bottom_inner2);
        waitFor(all::isFinishing);
        assertTrue(Store.get().memberTasks.isEmpty());
        assertEquals(left + 3, Store.get().tasks.get("101").left_vote_num);
        shadowOf(detail).receiveResult(intent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        // With no accounts left, the detail screen closes.
        assertTrue(detail.isFinishing());

        // The full give-back is remembered, yet a cancelled picker leaves another running task open.
        TaskActions.MemberTask other = taken("102", false, "wx_a");
        RunningTaskDetailActivity next = launch(RunningTaskDetailActivity.class, detailOf(RunningTaskDetailActivity.class, other));
        waitFor(() -> text(next, R.id.tv_WeChat_info).equals("已选择微信(1)"));
        click(next, R.id.rl_bottom);
        // A cancelled pick comes back with null data.
        shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(next.isFinishing());
    }

    @Test
    public void finishedTaskShowsResultAccountsAndUploadedScreenshots() {
        TaskActions.MemberTask task = taken("102", true, "wx_a", "wx_b");
        // Set straight on the task and shown as the text 12.
        task.success_integral = 12;
        task.upload_img.addAll(Arrays.asList("shot1.jpg", "shot2.jpg"));
        FinishedTaskDetailActivity detail = launch(FinishedTaskDetailActivity.class, detailOf(FinishedTaskDetailActivity.class, task));
        waitFor(() -> text(detail, R.id.tv_title).equals("本地美食节人气商家投票"));
        assertEquals("已完成(2)", text(detail, R.id.order_status_finished));
        assertEquals("失败(0)", text(detail, R.id.order_status_failed));
        assertEquals("12", text(detail, R.id.success_integral));
        assertEquals("已选择微信(2)", text(detail, R.id.tv_WeChat_info));
        assertEquals(2, count((AdapterView<?>) detail.findViewById(R.id.gv_webchat)));
        AdapterView<?> shots = (AdapterView<?>) detail.findViewById(R.id.grid1);
        assertEquals(2, count(shots));
        clickRow(shots, 1);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), preview.getComponent().getClassName());
        // Finished screenshots are names from the task, expanded through BackendServer.imageUrl,
        // unlike the running screen's local file paths.
        assertEquals(BackendServer.imageUrl("shot2.jpg"), preview.getStringArrayListExtra("images").get(1));
        assertEquals(1, preview.getIntExtra("position", 0));
    }

    @Test
    public void myTasksPageOnAfterABrokenConnection() throws Exception {
        // Six finished and six running tasks, so each page needs a pull-up for its sixth row.
        for (int i = 0; i < 6; i++) {
            taken("10" + (i + 1), true, "wx" + i);
            taken("10" + (i + 1), false, "wy" + i);
        }
        MainViewPager main = launch(MainViewPager.class, null);
        String[] actions = { "getMyRunningTaskList", "getMyFinishTaskList" };
        for (int page = 0; page < 2; page++) {
            PullToRefreshListView tasks = list(myTasks(main, page));
            waitFor(() -> count(tasks.getRefreshableView()) == 5);
            // While the page's action is in failing, its pull-up load fails; once removed, the
            // next pull-up must still bring the sixth row.
            Store.get().failing.add(actions[page]);
            pullUp(tasks);
            // Lets the failed load run its course before the action is allowed again.
            settle();
            Store.get().failing.remove(actions[page]);
            pullUp(tasks);
            waitFor(() -> count(tasks.getRefreshableView()) == 6);
        }
    }

    @Test
    public void screensWhoseListDidNotLoadTakeTaps() {
        TaskActions.MemberTask task = taken("101", false, "wx_a");
        // The detail and both account lists fail to load, so the screens have no data.
        Store.get().failing.addAll(Arrays.asList("getMyRunningTaskDetail", "getWeChatList", "getGrabWeChatList"));
        RunningTaskDetailActivity detail = launch(RunningTaskDetailActivity.class, detailOf(RunningTaskDetailActivity.class, task));
        settle();
        click(detail, R.id.rl_bottom);
        click(detail, R.id.tv_camera);
        // With no detail loaded, neither the bottom button nor the camera button starts anything.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The give-back button still opens its screen.
        click(detail, R.id.title_right_btn);
        BackMemberTaskWechatActivity back = launch(BackMemberTaskWechatActivity.class, shadowOf(detail).getNextStartedActivity());
        settle();
        click(back, R.id.rl_bottom_inner1);
        click(back, R.id.rl_bottom_inner2);
        // With an empty account list, select-all then confirm still reports that nothing is
        // chosen.
        assertEquals("请先选择微信号", ShadowToast.getTextOfLatestToast());

        MyWXNumActivity mine = launch(MyWXNumActivity.class, null);
        settle();
        // The left title button closes the screen even though its list did not load.
        click(mine, R.id.title_left_btn);
        assertTrue(mine.isFinishing());

        // The id extra carries the task id, 101.
        WeChatListActivity pick = launch(WeChatListActivity.class, new Intent(context, WeChatListActivity.class).putExtra("id", "101"));
        settle();
        click(pick, R.id.rl_bottom_inner1);
        click(pick, R.id.rl_bottom_inner2);
        assertEquals("请先选择微信号", ShadowToast.getTextOfLatestToast());
    }
}
