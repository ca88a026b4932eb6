/*
 * Follows the app from its first launch. Home finishes at once and hands over to the welcome
 * pager, whose buttons and sign-up link start login or sign-up, and whose skip leads to Home with
 * its drawer. Drawer items lead to the profile, My appointments, About us and log out, with guests
 * sent to log in for the profile. Preferences link the runs: welcome completion and whether the
 * drawer was opened decide what the next start shows, and log out clears both the login and the
 * welcome.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnoro.reservation.util.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, welcome, navigation drawer, About us, log out. */
public class StartTest extends JobTest {

    @Test
    public void firstStartShowsWelcomeThenHomeWithItsDrawer() throws Exception {
        HomeActivity first = start(HomeActivity.class);
        // On a first start, Home finishes at once and opens the welcome screen instead.
        assertTrue(first.isFinishing());
        WelcomeActivity welcome = next(first, WelcomeActivity.class);

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        // The pager has five pages. The first page's highlight text appears only once its view
        // exists, hence the wait.
        assertEquals(5, pager.getAdapter().getCount());
        waitFor(() -> welcome.findViewById(R.id.welcome_feature_highlight) != null);
        assertEquals(welcome.getString(R.string.welcome_highlight1),
                text(welcome, R.id.welcome_feature_highlight));
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        click(welcome, R.id.welcome_login_btn);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        TextView signUp = (TextView) welcome.findViewById(R.id.welcome_signup);
        Spanned link = (Spanned) signUp.getText();
        // The sign-up text carries a clickable span. From the span's start to the end, the text
        // must read Sign up, and calling onClick directly takes the place of a tap.
        ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
        assertEquals("Sign up", link.subSequence(link.getSpanStart(spans[0]), link.length()).toString());
        spans[0].onClick(signUp);
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        click(welcome, R.id.welcome_skip);
        assertTrue(welcome.isFinishing());
        HomeActivity home = next(welcome, HomeActivity.class);
        assertFalse(home.isFinishing());
        // The drawer shows by itself until the user has opened it once.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Neither the automatic opening nor this close sets the flag; only the explicit open below
        // does.
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(PrefUtils.hasDrawerOpened(home));
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(PrefUtils.hasDrawerOpened(home));
        ListView items = (ListView) home.findViewById(R.id.navdrawer_items);
        // Home is the checked item, at position 0.
        assertEquals(0, items.getCheckedItemPosition());

        // A guest is sent to log in for the profile.
        shadowOf(items).performItemClick(1);
        assertEquals(home.getString(R.string.force_login), lastToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Item 4 opens About us, whose own drawer marks position 4 as checked.
        shadowOf(items).performItemClick(4);
        AboutUsActivity about = next(home, AboutUsActivity.class);
        assertTrue(text(about, R.id.txt_about_us).startsWith("About us"));
        assertEquals(4, ((ListView) about.findViewById(R.id.navdrawer_items)).getCheckedItemPosition());

        // The next start goes straight to Home, with the drawer closed.
        HomeActivity again = start(HomeActivity.class);
        assertFalse(again.isFinishing());
        // Idling lets any deferred drawer opening run before the drawer is checked to be closed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    /**
     * For a logged-in user, log out is the item at position 5. Choosing it after visiting My
     * appointments clears both the login and the welcome flag. The next Home then finishes at
     * once, as on a first start.
     */
    @Test
    public void logOutForgetsTheUserAndTheWelcome() throws Exception {
        logIn();
        HomeActivity home = start(HomeActivity.class);
        ListView items = (ListView) home.findViewById(R.id.navdrawer_items);
        assertEquals(home.getString(R.string.navdrawer_log_out), items.getAdapter().getItem(5));

        // Item 3 opens My appointments before the log out is chosen.
        shadowOf(items).performItemClick(3);
        next(home, MyAppointmentsActivity.class);

        shadowOf(items).performItemClick(5);
        assertFalse(PrefUtils.isloggedInUser(RuntimeEnvironment.getApplication()));
        assertFalse(PrefUtils.isWelcomeDone(RuntimeEnvironment.getApplication()));
        HomeActivity restarted = next(home, HomeActivity.class);
        assertTrue(restarted.isFinishing());
    }
}
