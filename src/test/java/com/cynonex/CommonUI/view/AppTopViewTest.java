/*
 * Runs a real page controller under Robolectric to check that the left top-bar button of a page
 * stacked over another page brings back the page below and removes the upper page from the stack.
 */
package com.cynonex.CommonUI.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppTopViewTest {

    public static class TestController extends AppPageController {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each controller starts with a RootPage in front, which gives the detail page a page
            // to go back to.
            requestCreate(RootPage.class, new AppPage.AppPageParam(0));
        }
    }

    public static class RootPage extends AppPage {
        @Override
        protected void onCreate(com.cynonex.EvFramework.util.EvPageBase.EvPageParamBase param) {
            super.onCreate(param);
            setContentView(new View(getContext()));
        }
    }

    /**
     * A separate class, so the page in front can be told apart from RootPage by its class alone.
     */
    public static class DetailPage extends RootPage {
    }

    private static void idle() {
        // The tests rely on two seconds of looper time for the page transition animations to
        // finish before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void leftButtonGoesBackToThePageBelow() {
        TestController controller = Robolectric.buildActivity(TestController.class).setup().get();
        idle();
        controller.requestCreate(DetailPage.class, new AppPage.AppPageParam(0));
        idle();
        AppPage detail = (AppPage) controller.getForegroundPage();
        assertSame(DetailPage.class, detail.getClass());
        // the page below is in the same tab: the left button shows and leads back
        assertEquals(View.VISIBLE, detail.m_topView.getLeftButton().getVisibility());

        detail.m_topView.getLeftButton().performClick();
        idle();

        assertSame(RootPage.class, controller.getForegroundPage().getClass());
        // A findPage result of -1 means the detail page has left the stack, not just been hidden.
        assertEquals(-1, controller.findPage(detail));
    }
}
