/*
 * Tests the page stack of EvPageController with its real transition animations. Pages come to the
 * front when created and the page below returns on finish. Pages reorder by tab, and they are
 * still destroyed when the activity closes while an animation is running. A minimal controller
 * puts each page's view into one FrameLayout. Pages log create, resume, pause and destroy into a
 * shared list, so the tests can check the lifecycle order as well as which views are attached.
 */
package com.cynonex.EvFramework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The page stack rules of EvPageController, with its real transition animations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvPageControllerTest {

    /**
     * Pages are built by the controller from their class, so they log into this static list, which
     * setUp clears before each test.
     */
    static final List<String> events = new ArrayList<String>();

    public static class TestController extends EvPageController {
        FrameLayout container;

        @Override
        protected View onGetMainView() {
            // Built once and then reused, so adding and removing views always act on the same
            // container the tests inspect.
            if (container == null) {
                container = new FrameLayout(this);
            }
            return container;
        }

        @Override
        protected void onPageAddView(EvPageBase page) {
            ((FrameLayout) onGetMainView()).addView(page.onGetMainView());
        }

        @Override
        protected void onPageRemoveView(EvPageBase page) {
            ((FrameLayout) onGetMainView()).removeView(page.onGetMainView());
        }
    }

    public static class PageA extends EvPage {
        private View _view;

        private void log(String what) {
            events.add(getClass().getSimpleName() + ":" + what);
        }

        @Override
        protected void onCreate(EvPageParamBase param) {
            // Created before super.onCreate, so onGetMainView returns a view rather than null
            // while the base class sets up.
            _view = new FrameLayout(getContext());
            super.onCreate(param);
            log("create");
        }

        @Override
        protected void onResume(ResumeReason reason) {
            super.onResume(reason);
            log("resume");
        }

        @Override
        protected void onPause(PauseReason reason) {
            super.onPause(reason);
            log("pause");
        }

        @Override
        protected void onDestroy() {
            log("destroy");
            super.onDestroy();
        }

        @Override public View onGetMainView() { return _view; }
        @Override public View onGetViewToAnimate() { return _view; }
        /**
         * The content setters do nothing, because the page's view is always the FrameLayout made
         * in onCreate.
         */
        @Override protected void setContentView(int layoutResID) { }
        @Override protected void setContentView(View view) { }
        @Override protected View getContentView() { return _view; }
    }

    /**
     * Empty subclasses give distinct simple names in the log and distinct classes for the checks
     * on the page in front.
     */
    public static class PageB extends PageA { }
    public static class PageT extends PageA { }

    private ActivityController<TestController> ac;
    private TestController c;

    @Before
    public void setUp() {
        events.clear();
        ac = Robolectric.buildActivity(TestController.class).setup();
        c = ac.get();
    }

    private void open(Class<? extends EvPageBase> cls, int tab) {
        c.requestCreate(cls, new EvPage.EvPageParam(tab));
        // Waits two seconds of looper time, so the open animation ends and the new page is
        // resumed.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void createdPageComesOnTopAndFinishBringsBackThePageBelow() {
        open(PageA.class, 0);
        EvPageBase a = c.getForegroundPage();
        assertTrue(a instanceof PageA);
        assertTrue(a.isResume());
        assertEquals(1, c.container.getChildCount());
        assertSame(a.onGetMainView(), c.container.getChildAt(0));

        open(PageB.class, 0);
        EvPageBase b = c.getForegroundPage();
        assertTrue(b instanceof PageB);
        assertTrue(b.isResume());
        assertFalse(a.isResume());
        // the paused page's view is taken off after its animation
        assertEquals(1, c.container.getChildCount());
        assertSame(b.onGetMainView(), c.container.getChildAt(0));

        b.finish();
        idle();
        // Finishing B pops it from the stack, leaving only A.
        assertEquals(1, c.getPageCount());
        assertSame(a, c.getForegroundPage());
        assertTrue(a.isResume());
        assertSame(a.onGetMainView(), c.container.getChildAt(0));
        // a page hears onResume only after its show animation, so B is gone before A resumes
        assertEquals("[PageA:create, PageA:resume, PageB:create, PageA:pause, PageB:resume, "
                + "PageB:pause, PageB:destroy, PageA:resume]", events.toString());
    }

    @Test
    public void tabResumeBringsTheTabsPagesToTopInOrder() {
        open(PageA.class, 0);
        open(PageB.class, 0);
        open(PageT.class, 1);
        EvPageBase t = c.getForegroundPage();
        // Stack positions count from the bottom: A is 0, B is 1, and T, the only page in tab 1, is
        // 2.
        assertEquals(2, c.findPageOfTabIndex(1));

        // Moves tab 0's pages above T and keeps their order, so the stack becomes T, A, B with B
        // in front.
        c.requestResumeOfTabIndex(0);
        idle();
        assertEquals(3, c.getPageCount());
        assertSame(t, c.getPage(0));
        assertTrue(c.getPage(1) instanceof PageA);
        assertTrue(c.getPage(2) instanceof PageB);
        assertTrue(c.getForegroundPage().isResume());
        assertFalse(t.isResume());
        assertFalse(c.getPage(1).isResume());

        // the tab's root page stays on back, a page above it goes
        assertTrue(c.getForegroundPage().onBackKeyClick());
        // Back on B, which sits above its tab's first page, pops B, so the count drops from 3 to
        // 2.
        idle();
        assertEquals(2, c.getPageCount());
        assertTrue(c.getForegroundPage() instanceof PageA);
        // Back on A is still reported as handled, but A is the first page of tab 0 and stays, so
        // the count remains 2.
        assertTrue(c.getForegroundPage().onBackKeyClick());
        idle();
        assertEquals(2, c.getPageCount());
    }

    @Test
    public void closingTheActivityWhileAPageSlidesOutStillDestroysThatPage() {
        open(PageA.class, 0);
        open(PageB.class, 0);
        c.getForegroundPage().finish();
        // the finish is taken up, but B's slide-out is still running
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A single task starts the finish but leaves the slide-out animation running, so B has not
        // been destroyed yet.
        assertFalse(events.toString(), events.contains("PageB:destroy"));

        // Tearing down the activity must destroy the page that is sliding out as well as the page
        // below it.
        ac.pause().stop().destroy();
        assertTrue(events.toString(), events.contains("PageB:destroy"));
        assertTrue(events.toString(), events.contains("PageA:destroy"));
    }
}
