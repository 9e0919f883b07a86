/*
 * Drives the room-booking screens end to end under Robolectric, through AppStarter pages and the
 * data centre tables that StandIns reads. Each test starts the home activity and signs in as the
 * same member. It then reaches a booking page either by tapping through the venue page or by
 * opening the page directly with a param object. The helpers are shared steps: startBooking fills
 * the contact and submits, order polls the orders table for member 1001's row, and wheels gathers
 * a picker's wheels. The @After logout keeps the member's sign-in from carrying into the next
 * test.
 */
package com.cynonex.MobileKTV.Company;

import android.view.ViewGroup;
import android.widget.EditText;

import com.cynonex.CommonUI.view.wheel.WheelView;
import com.cynonex.MobileKTV.AppStarter;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.RoomScreens;
import com.cynonex.MobileKTV.Company.page.BookRoomMainPage;
import com.cynonex.MobileKTV.Company.page.BookRoomStartPage;
import com.cynonex.MobileKTV.Company.page.ChangeRoomTypePage;
import com.cynonex.MobileKTV.Company.page.ConfirmBookRoomPage;
import com.cynonex.MobileKTV.Company.page.HistoryOrderDetailsPage;
import com.cynonex.MobileKTV.Company.page.KtvHomePage;
import com.cynonex.MobileKTV.Company.page.OrderDetailsPage;
import com.cynonex.MobileKTV.Company.page.OrderManagerPage;
import com.cynonex.MobileKTV.Company.page.SelectArriveKtvTimePage;
import com.cynonex.MobileKTV.Company.widget.TableViewCell;
import com.cynonex.MobileKTV.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.StandIns;

/** Booking a room at a venue: time, room type, contact, confirm, the orders, cancel, history; a room type that is full; changing an order
 * within the venue's hours (D574). */
@RunWith(RobolectricTestRunner.class)
public class BookRoomTest {

    /** The member's order of the room type at the data centre, or null. */
    static JSONObject order(String typeId) {
        // Scans every row of the orders table and returns the first one whose customerid is 1001
        // and whose typeid matches. Each row is a JSON string, so a malformed row fails the test
        // as an AssertionError rather than a checked exception.
        try {
            for (String o : StandIns.dcTable("orders")) {
                JSONObject j = new JSONObject(o);
                if (j.optString("customerid").equals("1001") && j.optString("typeid").equals(typeId)) {
                    return j;
                }
            }
            // Null means the order does not exist yet, which lets callers poll with waitUntil
            // until it appears.
            return null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks the view tree depth first, appending each WheelView in child order, and returns the
     * same list it was given. It does not search inside a WheelView. The tests take index 0 as the
     * day wheel and index 1 as the hour wheel.
     */
    static java.util.List<WheelView> wheels(ViewGroup g, java.util.List<WheelView> found) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof WheelView) {
                found.add((WheelView) g.getChildAt(i));
            } else if (g.getChildAt(i) instanceof ViewGroup) {
                wheels((ViewGroup) g.getChildAt(i), found);
            }
        }
        return found;
    }

    /** Fills the contact on the start page and asks whether the room can be had (D586). */
    static void startBooking(HomeActivity home) {
        // Takes the start page that is in front, so the caller must already have opened or reached
        // it.
        BookRoomStartPage start = AppStarter.front(home, BookRoomStartPage.class);
        ((EditText) AppStarter.view(start, R.id.name)).setText("张三");
        ((EditText) AppStarter.view(start, R.id.phone)).setText("13900000009");
        // The click sends the request. Whatever follows, the confirm page or a full-room message,
        // is left for the caller to wait on.
        AppStarter.view(start, R.id.start_book).performClick();
    }

    /** The member state outlives a test in this JVM: the next test starts logged out. */
    @After
    public void logOut() {
        AppStarter.logout();
    }

    @Test
    public void bookARoomThenCancelItAndSeeItInTheHistory() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, HomeActivity.TabIndex.Mykme.ordinal(), "13800000001", "123456");
        KtvHomePage venue = KtvHomeTest.openVenue(home, "1");
        AppStarter.waitText(venue.onGetMainView(), "星光KTV(中山店)");
        AppStarter.view(venue, R.id.book_room).performClick();
        BookRoomMainPage main = AppStarter.front(home, BookRoomMainPage.class); // D626, D584
        AppStarter.waitText(main.onGetMainView(), "小包");

        // Opens the arrival-time picker by its label.
        AppStarter.clickText("到店时间");
        SelectArriveKtvTimePage time = AppStarter.front(home, SelectArriveKtvTimePage.class);
        ViewGroup wheels = (ViewGroup) AppStarter.view(time, R.id.time_picker_wheel);
        // An off-screen 480x800 canvas gives the wheels a surface to draw on, so their positions
        // can advance between idles.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) { // the screen draws, and the wheels roll to the time they were given;
            wheels.draw(screen);      // then the finger turns the hour one on, away from the window's first minute
            AppStarter.idle(50);
            // Turning the hour at round 19 leaves 20 more draw-and-idle rounds, 20 × 50 ms = 1 s,
            // for the wheel to settle before 完成 is pressed.
            if (i == 19) {
                // Adding one to the hour wheel's index moves the arrival an hour later.
                WheelView hour = wheels(wheels, new java.util.ArrayList<>()).get(1);
                hour.setCurrentItem(hour.getCurrentItem() + 1);
            }
        }
        AppStarter.clickText("完成");
        // Back on the main page, the idle lets the chosen time reach it before the room type is
        // booked.
        AppStarter.front(home, BookRoomMainPage.class);
        AppStarter.idle(1000);
        AppStarter.view(main, R.id.book_room).performClick(); // the first room type, 小包
        AppStarter.idle(1000);
        startBooking(home);

        ConfirmBookRoomPage confirm = AppStarter.front(home, ConfirmBookRoomPage.class);
        AppStarter.view(confirm, R.id.confirm_book).performClick(); // D588
        // The confirm reply is asynchronous, so the test polls the table until the member's order
        // of type 11 exists. It then reads the order id the data centre assigned.
        AppStarter.waitUntil(() -> order("11") != null);
        String orderId = order("11").optString("orderid");

        AppStarter.clickText("查看");
        OrderManagerPage orders = AppStarter.front(home, OrderManagerPage.class); // D590, D596
        AppStarter.waitText(orders.onGetMainView(), orderId);
        AppStarter.clickText(orderId);
        OrderDetailsPage details = AppStarter.front(home, OrderDetailsPage.class); // D592
        AppStarter.waitText(details.onGetMainView(), "张三");
        AppStarter.waitText(details.onGetMainView(), "厦门市中山路1号"); // the venue's address
        AppStarter.view(details, R.id.delete_order).performClick();
        AppStarter.clickText("是"); // D594
        // The cancel is checked by the order's status becoming 1 in the table, not by anything on
        // screen.
        AppStarter.waitUntil(() -> order("11").optString("status").equals("1"));
        AppStarter.front(home, OrderManagerPage.class);
        RoomScreens.topView(home).getLeftButton().performClick(); // back from the order list
        AppStarter.front(home, KtvHomePage.class);

        // The order list is opened again with the Company tab index, and the history row the test
        // waits for shows the cancelled order.
        OrderManagerPage.OrderManagerPageParam param = new OrderManagerPage.OrderManagerPageParam(HomeActivity.TabIndex.Company.ordinal());
        OrderManagerPage history = AppStarter.open(home, OrderManagerPage.class, param);
        android.view.View cell = AppStarter.waitText(history.onGetMainView(), "已取消");
        // waitText returns the view that holds the text. Climbing its parents reaches the row cell
        // whose click handler opens the details.
        while (!(cell instanceof TableViewCell)) {
            cell = (android.view.View) cell.getParent();
        }
        ((TableViewCell) cell).respondCellClick(); // the table's tap on the history row
        HistoryOrderDetailsPage past = AppStarter.front(home, HistoryOrderDetailsPage.class); // D598
        AppStarter.waitText(past.onGetMainView(), "13900000009");
    }

    @Test
    public void aFullRoomTypeOffersAnotherType() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, HomeActivity.TabIndex.Mykme.ordinal(), "13800000001", "123456");
        KtvInfo ktv = new KtvInfo();
        ktv.ktvId = "1";
        ktv.ktvName = "星光KTV(中山店)";
        KtvRoomInfo luxury = new KtvRoomInfo();
        luxury.typeId = "13"; // one room of this type
        luxury.typeName = "豪华包";
        luxury.urlHead = "http://127.0.0.1:8100/files/room.html";
        // The arrival is two days ahead at 21:37:00. Both passes share this Calendar, so they ask
        // for the same slot.
        Calendar arrive = Calendar.getInstance();
        arrive.add(Calendar.DAY_OF_MONTH, 2);
        arrive.set(Calendar.HOUR_OF_DAY, 21);
        arrive.set(Calendar.MINUTE, 37);
        arrive.set(Calendar.SECOND, 0);

        // Pass 0 books the single room of type 13 and dismisses the success dialog. Pass 1 asks
        // for the same type and time, which the data centre refuses.
        for (int i = 0; i < 2; i++) {
            BookRoomStartPage.BookRoomStartPageParam param = new BookRoomStartPage.BookRoomStartPageParam(HomeActivity.TabIndex.Company.ordinal());
            param.ktvInfo = ktv;
            param.roomInfo = luxury;
            param.arriveTime = arrive;
            AppStarter.open(home, BookRoomStartPage.class, param);
            startBooking(home);
            if (i == 0) {
                ConfirmBookRoomPage confirm = AppStarter.front(home, ConfirmBookRoomPage.class);
                AppStarter.view(confirm, R.id.confirm_book).performClick();
                AppStarter.waitUntil(() -> order("13") != null);
                AppStarter.clickText("确定");
            }
        }
        AppStarter.waitUntil(() -> AppStarter.findText("该时段已无空余包厢") != null); // error 7
        AppStarter.clickText("更换房型");
        ChangeRoomTypePage change = AppStarter.front(home, ChangeRoomTypePage.class); // D584
        WheelView types = (WheelView) AppStarter.view(change, R.id.room_type_wheel);
        // The change page fills its wheel from the venue's room types, and the test expects three
        // of them.
        AppStarter.waitUntil(() -> types.getViewAdapter() != null && types.getViewAdapter().getItemsCount() == 3);
    }

    @Test
    public void changingAnOrderOffersTheVenuesHours() {
        HomeActivity home = AppStarter.start();
        AppStarter.loginAs(home, HomeActivity.TabIndex.Mykme.ordinal(), "13800000001", "123456");
        BookRoomMainPage.BookRoomMainPageParam param = new BookRoomMainPage.BookRoomMainPageParam(HomeActivity.TabIndex.Company.ordinal());
        param.orderId = "1"; // as an order's "modify" opens it: the venue is read again (D574, D584)
        param.ktvInfo = new KtvInfo();
        param.ktvInfo.ktvId = "1";
        BookRoomMainPage main = AppStarter.open(home, BookRoomMainPage.class, param);
        AppStarter.waitText(main.onGetMainView(), "小包");
        AppStarter.clickText("到店时间");
        SelectArriveKtvTimePage time = AppStarter.front(home, SelectArriveKtvTimePage.class); // the wheels get D574's start and end
        WheelView day = wheels((ViewGroup) AppStarter.view(time, R.id.time_picker_wheel), new java.util.ArrayList<>()).get(0);
        // The test passes once the day wheel has at least one item, built from the hours of the
        // venue that was read again.
        AppStarter.waitUntil(() -> day.getViewAdapter() != null && day.getViewAdapter().getItemsCount() > 0);
    }
}
