/*
 * Drives DifficultProgressActivity under Robolectric against the AppHost server, whose answers for
 * the list and info paths are set in setUp before each test starts the activity. Most tests begin
 * with start or expand, which wait until the list or a row's timeline has an adapter, because the
 * app loads data on its own threads. Row views are read through AppHost.row and request bodies
 * through host.form. A test that overrides an answer has to do it before the action that sends
 * that request.
 */
package com.evlalix.helpbusiness.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlalix.helpbusiness.AppHost;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.login.LoginActivity;
import com.evlalix.helpbusiness.activities.login.widget.LoadingDialog;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;

import java.io.File;

import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DifficultProgressActivityTest {

    /**
     * The rule starts the server and points HttpConstants.HTTP_REQUEST at it before each test, and
     * shuts it down afterwards.
     */
    @Rule
    public AppHost host = new AppHost();

    DifficultProgressActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Two items: status "2" is expected to show as the waiting label and fall under the
        // waiting tab, and status "4" as the solved label under the done tab.
        host.answer("/backend/businessDifficult/list", "{\"code\":200,\"data\":{\"list\":["
                + "{\"code\":\"20261201001\",\"addTime\":\"2026-12-01 09:30:00\",\"id\":\"1\",\"type\":\"0\",\"content\":\"厂房租金上涨\",\"status\":\"2\"},"
                + "{\"code\":\"20261202002\",\"addTime\":\"2026-12-02 09:30:00\",\"id\":\"2\",\"type\":\"1\",\"content\":\"招工困难\",\"status\":\"4\"}]}}");
        // One detail record with one annex, one supplement and three logs; its annex url points
        // back at this server so that the download test can answer it.
        host.answer("/backend/businessDifficult/info", "{\"code\":200,\"data\":{\"info\":{\"id\":\"1\",\"addTime\":\"2026-12-01 09:30:00\","
                + "\"content\":\"厂房租金上涨\",\"annex\":[{\"title\":\"dir/lease.txt\",\"url\":\"" + host.server.url("/files/lease.txt") + "\"}],"
                + "\"supplement\":[{\"addTime\":\"2026-12-02 10:00:00\",\"content\":\"可提供票据\"}],"
                + "\"logs\":[{\"type\":0,\"addTime\":\"2026-12-01 10:00:00\",\"content\":\"已接收\"},"
                + "{\"type\":1,\"addTime\":\"2026-12-02 09:00:00\",\"content\":\"已分配\"},"
                + "{\"type\":2,\"addTime\":\"2026-12-05 15:00:00\",\"content\":\"正在协调&￥￥两周内答复\"}]}}}");
    }

    /**
     * Waits for the adapter because the list is fetched on a worker thread and attached only when
     * the answer arrives.
     */
    void start() throws Exception {
        activity = Robolectric.buildActivity(DifficultProgressActivity.class).setup().get();
        list = activity.findViewById(R.id.difficult_list1);
        AppHost.waitFor(() -> list.getAdapter() != null);
    }

    /**
     * Expands row 0 and returns its timeline once the details arrived.
     */
    RecyclerView expand() throws Exception {
        // Expanding row 0 sends the info request, so its timeline has no adapter until that answer
        // is processed.
        start();
        AppHost.row(list, 0).findViewById(R.id.show_or_invisible_progress).performClick();
        // The row is looked up again after the click so that the timeline is read from the row as
        // it is now laid out.
        RecyclerView progress = AppHost.row(list, 0).findViewById(R.id.progress_list);
        AppHost.waitFor(() -> progress.getAdapter() != null);
        return progress;
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The tab clicks filter the list already loaded, so the counts below drop from 2 to 1 with no
     * new answer set.
     */
    @Test
    public void listShowsTheItemsAndTabsSplitThemByType() throws Exception {
        start();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("编号：20261201001", text(AppHost.row(list, 0), R.id.number));
        assertEquals("待解决", text(AppHost.row(list, 0), R.id.status));
        assertEquals("已解决", text(AppHost.row(list, 1), R.id.status));
        activity.findViewById(R.id.waiting).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("厂房租金上涨", text(AppHost.row(list, 0), R.id.content));
        activity.findViewById(R.id.done).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("招工困难", text(AppHost.row(list, 0), R.id.content));
    }

    @Test
    public void code401ClearsTheTokenAndOpensLogin() throws Exception {
        // The list answer is overridden before the activity starts so that its first request gets
        // the 401.
        host.answer("/backend/businessDifficult/list", "{\"code\":401,\"message\":\"用户认证已经过期\"}");
        SharedPreferencesUtils setting = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "setting");
        setting.putValues(new SharedPreferencesUtils.ContentValue("token", "old"));
        activity = Robolectric.buildActivity(DifficultProgressActivity.class).setup().get();
        // Finishing is the sign that the 401 branch ran, since it is done together with clearing
        // the token and starting LoginActivity.
        AppHost.waitFor(activity::isFinishing);
        assertEquals("", setting.getString("token"));
        assertNotNull(AppHost.started(LoginActivity.class));
    }

    /**
     * The four timeline rows are the submission, which carries the annex and the supplement,
     * followed by the three logs in order; the "&￥￥" in the last log's content is expected to show
     * as a line break.
     */
    @Test
    public void expandingARowShowsItsTimelineAndARowBoundAgainStartsCollapsed() throws Exception {
        RecyclerView progress = expand();
        View row = AppHost.row(list, 0);
        assertEquals("收起", text(row, R.id.show_or_invisible_tip));
        assertEquals(View.VISIBLE, row.findViewById(R.id.difficult_done).getVisibility());
        assertEquals(4, progress.getAdapter().getItemCount());
        View first = AppHost.row(progress, 0);
        assertEquals("提交", text(first, R.id.title));
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.file_list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) first.findViewById(R.id.tip_list)).getAdapter().getItemCount());
        assertEquals("接收", text(AppHost.row(progress, 1), R.id.title));
        assertEquals("解决进展", text(AppHost.row(progress, 3), R.id.title));
        assertEquals("正在协调\n两周内答复", text(AppHost.row(progress, 3), R.id.content));

        // Binding position 1 into row 0's holder mimics recycling, which has to hide the timeline,
        // drop its adapter and reset the toggle text and the close button.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertEquals(View.GONE, progress.getVisibility());
        assertNull(progress.getAdapter());
        assertEquals("查看进展", text(row, R.id.show_or_invisible_tip));
        assertEquals(View.GONE, row.findViewById(R.id.difficult_done).getVisibility());
    }

    @Test
    public void addingANotePostsItsIdAndContentAndShowsItInItsOwnRow() throws Exception {
        host.answer("/backend/businessDifficult/addSupplement", "{\"code\":200,\"data\":{}}");
        RecyclerView progress = expand();
        View first = AppHost.row(progress, 0);
        // A second expanded row, laid out below, shows that a new note is added only to the
        // timeline of the row it was written on.
        AppHost.row(list, 1).findViewById(R.id.show_or_invisible_progress).performClick();
        RecyclerView other = AppHost.row(list, 1).findViewById(R.id.progress_list);
        AppHost.waitFor(() -> other.getAdapter() != null);
        AppHost.row(other, 0);
        first.findViewById(R.id.add_tip).performClick();
        View editor = activity.findViewById(R.id.edit_layout);
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((EditText) activity.findViewById(R.id.new_tip)).setText("补充材料");
        activity.findViewById(R.id.report_tip).performClick();
        AppHost.waitFor(() -> editor.getVisibility() == View.GONE);
        // The body is read as a query string, so id "1" is the id of the item in row 0.
        HttpUrl form = host.form("/backend/businessDifficult/addSupplement");
        assertEquals("1", form.queryParameter("id"));
        assertEquals("补充材料", form.queryParameter("content"));
        // Row 0 now has the original supplement plus the new note, while the other row keeps its
        // one.
        assertEquals(2, ((RecyclerView) AppHost.row(progress, 0).findViewById(R.id.tip_list)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) AppHost.row(other, 0).findViewById(R.id.tip_list)).getAdapter().getItemCount());
    }

    @Test
    public void closingSendsTheStarsDoubledAsScoreAndReloadsTheList() throws Exception {
        // The finish answer is set first, and the list answer is replaced before closing, so the
        // reload that follows returns one item.
        host.answer("/backend/businessDifficult/finish", "{\"code\":200,\"data\":{}}");
        expand();
        RecyclerView.Adapter<?> shown = list.getAdapter();
        host.answer("/backend/businessDifficult/list", "{\"code\":200,\"data\":{\"list\":["
                + "{\"code\":\"20261202002\",\"addTime\":\"2026-12-02 09:30:00\",\"id\":\"2\",\"type\":\"1\",\"content\":\"招工困难\",\"status\":\"4\"}]}}");
        AppHost.row(list, 0).findViewById(R.id.difficult_done).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_layout).getVisibility());
        ((RatingBar) activity.findViewById(R.id.ratingbar)).setRating(3.5f);
        activity.findViewById(R.id.ensure_close).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> "困难已经关闭".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        HttpUrl form = host.form("/backend/businessDifficult/finish");
        assertEquals("1", form.queryParameter("id"));
        // 3.5 stars doubled gives a score of 7, so the server receives whole points.
        assertEquals("7", form.queryParameter("score"));
        assertEquals(View.GONE, activity.findViewById(R.id.rating_layout).getVisibility());
        // The reload swaps in a new list and leaves the one shown before alone.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(2, shown.getItemCount());
    }

    /**
     * The title is set before show, so the check confirms that the text given then is still the
     * one shown once the dialog's view exists.
     */
    @Test
    public void theLoadingDialogShowsATitleSetBeforeItIsShown() throws Exception {
        start();
        // LoadingDialog is built here directly, with the activity from start as its context.
        LoadingDialog dialog = new LoadingDialog(activity, "下载中", false);
        dialog.setTitle("请稍候");
        dialog.show();
        assertEquals("请稍候", ((TextView) dialog.findViewById(R.id.tv_loading_dialog)).getText().toString());
    }

    /**
     * The annex title "dir/lease.txt" is expected to be saved as lease.txt in external storage,
     * and a second download of the same name reports failure instead of overwriting.
     */
    @Test
    public void downloadingAnAttachmentSavesItAndTheSameNameAgainReportsThatItExists() throws Exception {
        host.answer("/files/lease.txt", "lease");
        RecyclerView progress = expand();
        RecyclerView files = AppHost.row(progress, 0).findViewById(R.id.file_list);
        File saved = new File(Environment.getExternalStorageDirectory(), "lease.txt");
        AppHost.row(files, 0).performClick();
        // The download runs in the background, so the test waits for the success toast before
        // checking the file.
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载成功"));
        assertTrue(saved.isFile());
        AppHost.row(files, 0).performClick();
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败，文件名重复"));
    }
}
