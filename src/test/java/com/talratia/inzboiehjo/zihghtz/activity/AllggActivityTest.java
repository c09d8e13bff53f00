/*
 * Opens AllggActivity through HomeFragmentTest's taps on home buttons and checks its tabbed
 * listing and its search against PhotoInfoDao, which reads photo_info_db1.db. Before each test the
 * databases folder is made and any earlier copy of the database is deleted, so every test starts
 * from a fresh copy. Loading is asynchronous, so this class uses its own waitFor, which advances
 * the main looper clock in 20 ms steps. Unlike the other waitFor helpers it never fails on
 * timeout, so callers make their assertions afterwards. titles reads tv_name from each row that is
 * currently laid out.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.bramerel.idphoto.app.fragment.HomeFragmentTest;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.adapter.FragmentAdapter;
import com.talratia.inzboiehjo.zihghtz.adapter.IdPhotoAdapter;
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel;
import com.talratia.inzboiehjo.zihghtz.util.PhotoInfoDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home's category buttons, "more" and search open the tabs and the search over the bundled photo_info_db1.db. */
@RunWith(RobolectricTestRunner.class)
public class AllggActivityTest {

    private Application app;

    /** PhotoInfoDao copies the asset into /data/data/<package>/databases: the folder must exist. */
    static void freshDatabase(Application app) {
        // The folder is made when missing, and the assertion fails only if it neither exists nor
        // can be made. delete simply returns false when there is no old copy.
        File dir = new File("/data/data/" + app.getPackageName() + "/databases");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        new File(dir, "photo_info_db1.db").delete();
    }

    /**
     * The helper runs up to 200 rounds of idleFor(20 ms) plus a 50 ms sleep, then a final idle()
     * so that tasks posted in the last round run. With () -> true the loop body never runs and the
     * call is a single idle.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only rows attached as children are read, not the whole adapter data set.
     */
    static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /**
     * The order matters: BUTTONS[pos] must open the activity on tab pos, as the first test
     * asserts.
     */
    private static final int[] BUTTONS = {R.id.ivInchPhoto, R.id.ivVisa, R.id.ivExam, R.id.ivGather, R.id.ivCertificate};

    /** Taps a home button: the screen it opens. */
    private AllggActivity open(int button) {
        // The intent produced by the home tap must target AllggActivity before it is built.
        Intent intent = HomeFragmentTest.tap(HomeFragmentTest.home(), button);
        assertEquals(AllggActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AllggActivity.class, intent).setup().get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        freshDatabase(app);
    }

    @Test
    public void eachPositionShowsItsTabListingQueryByTypeOfItsTitle() throws Exception {
        // Each of the five buttons opens a fresh activity. The pager item, the selected tab and
        // the tab view's selected state must all equal pos.
        for (int pos = 0; pos < 5; pos++) {
            AllggActivity activity = open(BUTTONS[pos]);
            TabLayout tabs = activity.findViewById(R.id.tl_more);
            QMUIViewPager pager = activity.findViewById(R.id.qvp_more);
            assertEquals(pos, pager.getCurrentItem());
            assertEquals(pos, tabs.getSelectedTabPosition());
            TextView tab = tabs.getTabAt(pos).getCustomView().findViewById(R.id.tvPhoto);
            assertTrue(tab.isSelected());

            // The titles are hidden strings: each tab lists queryByType of its title.
            Fragment page = ((FragmentAdapter) pager.getAdapter()).getItem(pos);
            RecyclerView rv = page.requireView().findViewById(R.id.recycler_more);
            // The expected count comes straight from the DAO, queried with the selected tab's
            // text.
            List<IdPhotoModel> expected = PhotoInfoDao.queryByType(tab.getText().toString());
            // A fixed sleep followed by waitFor(() -> true) gives the page's asynchronous load
            // time to land, and then one idle delivers it.
            Thread.sleep(300);
            waitFor(() -> true);
            assertEquals(expected.size(), rv.getAdapter().getItemCount());
        }
    }

    @Test
    public void searchFindsATitlePartOrASizeAndClearingShowsTheTabs() throws Exception {
        AllggActivity activity = open(R.id.tv_search);
        EditText edit = activity.findViewById(R.id.edit);
        RecyclerView rvsearch = activity.findViewById(R.id.rvsearch);

        // Part of a title finds exactly one row, and the list replaces the pager. Tapping that row
        // starts an activity carrying the IdPhotoModel extra for that spec.
        edit.setText("公务员");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rvsearch.getChildCount() > 0);
        assertEquals(View.VISIBLE, rvsearch.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qvp_more).getVisibility());
        assertEquals(List.of("国家公务员考试"), titles(rvsearch));
        rvsearch.getChildAt(0).performClick();
        IdPhotoModel spec = shadowOf(activity).getNextStartedActivity().getParcelableExtra("IdPhotoModel");
        assertEquals("国家公务员考试", spec.getTitle());

        // A number matches a size: "600" finds one spec whose tv_electronic reads 600x600px.
        edit.setText("600");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> true);
        assertEquals(List.of("美国签证"), titles(rvsearch));
        assertEquals("600x600px",
                ((TextView) rvsearch.getChildAt(0).findViewById(R.id.tv_electronic)).getText().toString());

        // No match: the adapter's empty view takes the list.
        edit.setText("不存在的规格");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> true);
        assertTrue(((IdPhotoAdapter) rvsearch.getAdapter()).getData().isEmpty());
        // With no data, the first child of the list is the adapter's empty view, and its first
        // child shows home_empty.
        assertEquals(app.getString(R.string.home_empty), ((TextView) ((ViewGroup) rvsearch.getChildAt(0)).getChildAt(0)).getText().toString());

        // Clearing the text, with no search action, hides the list and shows the pager and tabs
        // again.
        edit.setText("");
        assertEquals(View.GONE, rvsearch.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qvp_more).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tl_more).getVisibility());
    }

    @Test
    public void emptySearchShowsTheTipAndKeepsTheTabs() {
        AllggActivity activity = open(R.id.ivSpecsMore);
        EditText edit = activity.findViewById(R.id.edit);
        // A search with the field still empty shows exactly one tip and leaves the tabs in place.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(R.id.msg_dismiss_iv);
        // The toast's icon must come from exactly this resource id.
        assertEquals(0x7f0e010f, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.rvsearch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qvp_more).getVisibility());
    }
}
