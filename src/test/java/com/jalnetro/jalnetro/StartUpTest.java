/*
 * Checks the app's start path using AppDriver and the stub server. Each test first shapes the
 * server (customization fields, version policy, opening hours, removed restaurants or a delayed
 * reply) and only then calls launch. It then asserts which fragment is shown, which home buttons
 * are visible or enabled, and where they lead. A few tests also read view state directly, such as
 * button sizes against a 48 dp target and the drawables chosen for the delivery and collection
 * buttons.
 */
package com.jalnetro.jalnetro;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetro.jalnetro.fragment.DeliveryCollectionFirstFragment;
import com.jalnetro.jalnetro.fragment.DeliveryInputFragment;
import com.jalnetro.jalnetro.fragment.SelectRestaurantFragment;
import com.jalnetro.jalnetro.fragment.UpdateFragment;
import com.jalnetro.jalnetro.other.IWaiterApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: splash with the family's customization, the update check, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void splashAppliesTheCustomizationAndOpensHome() {
        app.launch();
        // Reading the gradient colour back from the application shows the customization was loaded
        // before home opened.
        assertEquals("#B71C1C", IWaiterApplication.getInstance().getAppCustomizationBean().getBackgroundGradientFirst());
        assertTrue(app.screen() instanceof DeliveryCollectionFirstFragment);
        assertEquals("Welcome to Pho Vietnam Vejle", ((TextView) app.main.findViewById(R.id.welcomeToFamilyId)).getText().toString());
    }

    @Test
    public void customizationImagesShowOnSplashAndHome() throws Exception {
        // A 4x4 image written to a temp file is served as a file URI, so both images load locally;
        // the later BitmapDrawable check shows the logo was decoded and set.
        File png = File.createTempFile("blank", ".png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        app.server.setCustomization("backgroundImage", png.toURI().toString());
        app.server.setCustomization("homescreenLogo", png.toURI().toString());
        app.launch();
        assertTrue(app.screen() instanceof DeliveryCollectionFirstFragment);
        assertTrue(app.shown(R.id.familyLogoIv));
        assertTrue(((ImageView) app.main.findViewById(R.id.familyLogoIv)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void customizationWithoutBackgroundImageOrGradientStillOpensHome() {
        // With both gradient colours null and no background image set, home must still open.
        app.server.setCustomization("backgroundGradient1", null);
        app.server.setCustomization("backgroundGradient2", null);
        app.launch();
        assertTrue(app.screen() instanceof DeliveryCollectionFirstFragment);
    }

    @Test
    public void gradientColourThatIsNoColourStillOpensHome() {
        // This value is no colour string, and the delivery button still showing means the bad
        // colour did not stop the home screen.
        app.server.setCustomization("backgroundGradient1", "dark red");
        app.launch();
        assertTrue(app.screen() instanceof DeliveryCollectionFirstFragment);
        assertTrue(app.shown(R.id.deliveryIb));
    }

    @Test
    public void roundIconsInAColouredFontShowTheDeliveryButton() {
        // With this font colour the delivery button is expected to use the white square drawable
        // resource.
        app.server.setCustomization("fontColor", "#FFC107");
        app.launch();
        Drawable button = ((ImageButton) app.main.findViewById(R.id.deliveryIb)).getDrawable();
        assertEquals(R.drawable.custom_square_white_delivery_btn, shadowOf(button).getCreatedFromResId());
    }

    @Test
    public void homeButtonsAreBigEnoughToTapAndDeliveryLooksUnlikeCollection() {
        app.launch();
        // The threshold is 48 dp in pixels, so 48 px at density 1.0 and 96 px at 2.0, and both
        // width and height must reach it.
        float finger = 48 * app.main.getResources().getDisplayMetrics().density;
        for (int id : new int[]{R.id.deliveryIb, R.id.collectionIb}) {
            View button = app.main.findViewById(id);
            assertTrue(button.getWidth() >= finger && button.getHeight() >= finger);
        }
        assertNotEquals(colour(R.id.deliveryIb), colour(R.id.collectionIb));
    }

    private int colour(int imageButton) {
        // The casts assume each button's drawable is a GradientDrawable, so any other type throws
        // ClassCastException; getColor gives a ColorStateList whose default colour is compared.
        return ((GradientDrawable) ((ImageButton) app.main.findViewById(imageButton)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void optionalUpdateOffersToGoOn() {
        // Only the second version differs from the forced-update test, and it decides the outcome:
        // here continue is offered, while with 6.4.0 it is hidden.
        app.server.setVersionPolicy("6.4.0", "6.0.0");
        app.launch();
        assertTrue(app.screen() instanceof UpdateFragment);
        app.click(R.id.update_fragment_continue_tv);
        assertTrue(app.screen() instanceof SelectRestaurantFragment);
    }

    @Test
    public void forcedUpdateHasNoWayOn() {
        app.server.setVersionPolicy("6.4.0", "6.4.0");
        app.launch();
        assertTrue(app.screen() instanceof UpdateFragment);
        assertFalse(app.shown(R.id.update_fragment_continue_tv));
        // With no way on, pressing back finishes the activity.
        app.main.onBackPressed();
        assertTrue(app.main.isFinishing());
    }

    @Test
    public void homeButtonsLeadToDeliveryAndRestaurantChoice() {
        app.launch();
        assertTrue(app.shown(R.id.deliveryIb) && app.main.findViewById(R.id.deliveryIb).isEnabled());
        app.click(R.id.deliveryIb);
        assertTrue(app.screen() instanceof DeliveryInputFragment);

        // selectFragment(23) brings back the home fragment, and settle lets that switch finish
        // before the next click.
        app.main.selectFragment(23);
        app.settle();
        app.click(R.id.collectionIb);
        assertTrue(app.screen() instanceof SelectRestaurantFragment);
        // Choosing collection sets the takeaway flag before the restaurant choice opens.
        assertTrue(IWaiterApplication.getInstance().isWantTakeaway());

        app.main.selectFragment(23);
        app.settle();
        app.click(R.id.seeMenuFullTv);
        assertTrue(app.screen() instanceof SelectRestaurantFragment);
    }

    @Test
    public void reorderShowsForAUserWithPastOrdersAndOpensHisRestaurants() {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        // For an account with past orders, the reorder entry replaces the see-menu link.
        assertTrue(app.shown(R.id.reorderLl));
        assertFalse(app.shown(R.id.seeMenuFullTv));
        app.click(R.id.reorderLl);
        assertTrue(app.screen() instanceof SelectRestaurantFragment);
        assertEquals(2, IWaiterApplication.getInstance().getRestaurantList().size());
    }

    @Test
    public void leavingHomeBeforeTheReorderAnswerArrivesKeepsTheAppRunning() {
        app.logIn("anna@example.com", "Password1");
        app.launch();
        // The reorder restaurant reply is held back so that home is re-entered while the request
        // is still pending.
        app.server.delay("Family/GetReorderRestaurantIds", 1500);
        app.main.selectFragment(23);
        AppDriver.idle();
        // The test waits until the delivery button has its click listener, because a click before
        // that would do nothing.
        AppDriver.waitUntil(() -> app.main.findViewById(R.id.deliveryIb).hasOnClickListeners());
        app.click(R.id.deliveryIb);
        assertTrue(app.screen() instanceof DeliveryInputFragment);
        // The delivery input opening with its postcode filled shows the app kept working after the
        // late reply.
        assertEquals("7100", app.text(R.id.deliveryPostcodeTv));
    }

    @Test
    public void familyClosedTodayCannotBeOrderedFrom() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and adding 5 mod 7 maps Monday to 0
        // and Sunday to 6; for example, Wednesday's 4 gives 9 % 7 = 2.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (long id : new long[]{501, 502, 503}) {
            for (int day = 0; day < 7; day++) {
                // The last argument is true only for today's index, in each of the three
                // restaurants.
                app.server.setOpeningHours(id, day, "00:00", "23:59", day == today);
            }
        }
        app.launch();
        assertFalse(app.main.findViewById(R.id.deliveryIb).isEnabled());
        assertFalse(app.main.findViewById(R.id.collectionIb).isEnabled());
        // Both order buttons are disabled and the reopening text is shown instead.
        assertTrue(app.shown(R.id.weOpenAgainTv));
    }

    @Test
    public void familyWithoutRestaurantsSaysTheAppIsNoLongerAvailable() {
        for (long id : new long[]{501, 502, 503}) {
            app.server.removeRestaurant(id);
        }
        app.launch();
        // The latest dialog must be showing while the home content container is hidden.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, app.main.findViewById(R.id.containerConstraintLayout).getVisibility());
    }
}
