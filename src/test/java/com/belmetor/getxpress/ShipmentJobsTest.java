/*
 * Drives the shipment screens end to end and checks both what they show and what lands in the
 * Firebase database. Each test signs a user in first, because storeShipment files its shipment
 * under uid() and the screens list only that user's shipments. Shipments are either made through
 * the real form, PIN and payment chain, or written straight into "shipments" by storeShipment to
 * seed the lists, order button, detail screen and history tabs. The helpers wait on views and
 * toasts rather than sleeping, since lists, spinners and listeners fill in asynchronously.
 */
package com.belmetor.getxpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmetor.getxpress.activity.AddNewShipmentActivity;
import com.belmetor.getxpress.activity.MainActivity;
import com.belmetor.getxpress.activity.PinActivity;
import com.belmetor.getxpress.activity.ShipmentDetailActivity;
import com.belmetor.getxpress.activity.ShipmentPackageActivity;
import com.belmetor.getxpress.model.shipment.Item;
import com.belmetor.getxpress.model.shipment.Order;
import com.belmetor.getxpress.model.shipment.People;
import com.belmetor.getxpress.model.shipment.Shipment;
import com.belmetor.getxpress.model.shipment.UserId;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

/**
 * Jobs 11-14: new shipment, order, detail and cancel, and the history tabs; with the rules they
 * rest on (balance and pending limit, region lists, empty fields, routes without a price).
 */
public class ShipmentJobsTest extends AppTestCase {

    /**
     * Exact text of an entry in the box spinner; after a payment for this box the first test
     * expects the wallet to drop from 100000 to 75000, so the box costs 25000.
     */
    private static final String BOX = "20x11x7 (Small) - Rp25.000,00";

    /** A shipment of the signed-in user, stored as the app stores it after payment. */
    private static String storeShipment(String status) {
        DatabaseReference shipments = FirebaseDatabase.getInstance().getReference("shipments");
        // The fixed prefix plus a fresh push key makes every call's id unique, so seeding several
        // shipments never overwrites an earlier one.
        String id = "20261212" + shipments.push().getKey();
        // The category is stored as an id, which the detail test expects to read back as "Foods";
        // the second UserId is empty, which the detail screen expects to show as "-" for the
        // driver.
        Shipment shipment = new Shipment(new Item("category-8", "Rice", BOX, "fragile"),
                new People("Lina", "0811", "Jawa Barat", "Bandung", "Coblong", "Dago", "Jl. Dago 1", "40135"),
                new People("Mira", "0822", "Jawa Timur", "Surabaya", "Gubeng", "Mojo", "Jl. Mojo 2", "60285"),
                new Order(id, status, "12 December 2026 09:00:00", "", "", "", "12 December 2026 15:01 - 12 December 2026 17:30", ""),
                new UserId(uid()), new UserId(""));
        // Blocks until the write has finished, so the screen opened next already sees the
        // shipment.
        await(shipments.child(id).setValue(shipment));
        return id;
    }

    private static MainActivity openTab(String tag) {
        // The "tag" extra picks the tab MainActivity opens on; these tests use "shipment" and
        // "history".
        return launch(MainActivity.class, new Intent().putExtra("tag", tag));
    }

    private static RecyclerView listWithItems(View parent, int count) {
        RecyclerView list = parent.findViewById(R.id.rv_shipment);
        // Waits for exactly count items, not at least count, so a shipment listed twice makes the
        // wait fail.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Picks names[i] in spinners[i] from province down to village; each pick waits for its list,
     * so the order matters. names must have at least as many entries as spinners.
     */
    private static void region(AddNewShipmentActivity form, int[] spinners, String... names) {
        for (int i = 0; i < spinners.length; i++) {
            select(form, spinners[i], names[i]);
        }
    }

    /**
     * Both arrays run top-down, province, city, district, village, which is the order region()
     * relies on.
     */
    private static final int[] SENDER = {R.id.sp_pick_province, R.id.sp_pick_city, R.id.sp_pick_district, R.id.sp_pick_village};
    private static final int[] RECEIVER = {R.id.sp_receiver_province, R.id.sp_receiver_city, R.id.sp_receiver_district,
            R.id.sp_receiver_village};

    @Test
    public void newShipmentIsPaidAndListedAsPending() {
        String phone = signedInUser("Lina", 100000).getPhoneNumber();
        MainActivity main = openTab("shipment");
        // The fab lives in the shipment tab's view, which appears after the activity starts.
        waitFor(() -> main.findViewById(R.id.fab) != null);
        click(main, R.id.fab);

        AddNewShipmentActivity form = follow(main, AddNewShipmentActivity.class);
        // both region chains first load the first province's first village
        select(form, R.id.sp_pick_village, "Dago");
        select(form, R.id.sp_receiver_village, "Dago");
        // These picks start only after both chains show their first village, so the initial load
        // is done and cannot replace them.
        region(form, SENDER, "Jawa Barat", "Bandung", "Coblong", "Dago");
        region(form, RECEIVER, "Jawa Timur", "Surabaya", "Gubeng", "Mojo");
        type(form, R.id.et_pick_address, "Jl. Dago 1");
        type(form, R.id.et_pick_postal, "40135");
        type(form, R.id.et_receiver_name, "Mira");
        type(form, R.id.et_receiver_phone, "0822");
        type(form, R.id.et_receiver_address, "Jl. Mojo 2");
        type(form, R.id.et_receiver_postal, "60285");
        click(form, R.id.btn_continue);

        ShipmentPackageActivity item = follow(form, ShipmentPackageActivity.class);
        select(item, R.id.sp_package_category, "Foods");
        select(item, R.id.sp_package_box, BOX);
        Spinner pickup = item.findViewById(R.id.sp_package_pickup_time);
        // Nothing is picked for the pickup time; the wait only makes sure the list is filled,
        // leaving its first entry selected.
        waitFor(() -> pickup.getAdapter() != null && pickup.getAdapter().getCount() > 0);
        select(item, R.id.sp_payment_category, "Personal");
        type(item, R.id.et_package_name, "Rice");
        type(item, R.id.et_package_note, "fragile");
        click(item, R.id.btn_continue);

        PinActivity pin = follow(item, PinActivity.class);
        // The PIN the app accepts for the signed-in user; the wallet tests show a different one
        // gives "Wrong PIN".
        type(pin, R.id.et_pin_wallet, "123456");
        click(pin, R.id.btn_verify);
        waitForToast("Payment success");
        MainActivity shipmentTab = follow(pin, MainActivity.class);

        RecyclerView list = listWithItems(shipmentTab.findViewById(R.id.frame_container), 1);
        assertEquals("Pending", ((TextView) list.getChildAt(0).findViewById(R.id.tv_shipment_status)).getText().toString());
        // 100000 at sign-in minus the box's 25000 leaves 75000; the zero delta demands an exact
        // match.
        assertEquals(75000, balance(phone), 0);
    }

    @Test
    public void orderSetsThePendingShipmentsToCreated() {
        signedInUser("Maya", 100000);
        String id = storeShipment("Pending");
        MainActivity main = openTab("shipment");
        waitFor(() -> main.findViewById(R.id.btn_order) != null
                && main.findViewById(R.id.btn_order).getVisibility() == View.VISIBLE);

        // Ordering writes "Created" before it tries to open WhatsApp, so the status is set even
        // though the toast says WhatsApp is missing.
        click(main, R.id.btn_order);
        waitForToast("Please install whatsapp first");
        assertEquals("Created", read("shipments/" + id + "/order/status", String.class));
        // the shipment tab's listener sees the change: nothing is pending any more
        waitFor(() -> main.findViewById(R.id.btn_order).getVisibility() == View.GONE);
        // a shipment made after the order waits for the next order
        String later = storeShipment("Pending");
        // The button comes back only for the new shipment, and that shipment stays "Pending".
        waitFor(() -> main.findViewById(R.id.btn_order).getVisibility() == View.VISIBLE);
        assertEquals("Pending", read("shipments/" + later + "/order/status", String.class));
    }

    @Test
    public void theShipmentTabListsEachPendingShipmentOnce() {
        signedInUser("Wulan", 100000);
        storeShipment("Pending");
        // A "Picked Up" shipment is not listed in the shipment tab, so only one item is expected.
        storeShipment("Picked Up");
        View tab = openTab("shipment").findViewById(R.id.frame_container);
        listWithItems(tab, 1);
        storeShipment("Pending");
        // Two and not three: when the listener fires again, the earlier pending shipment is not
        // added a second time.
        listWithItems(tab, 2);
    }

    @Test
    public void detailShowsTheShipmentAndCancelRemovesIt() {
        signedInUser("Nina", 100000);
        String id = storeShipment("Pending");
        MainActivity main = openTab("shipment");
        listWithItems(main.findViewById(R.id.frame_container), 1).getChildAt(0).performClick();

        ShipmentDetailActivity detail = follow(main, ShipmentDetailActivity.class);
        assertEquals("Rice", text(detail, R.id.tv_item_name));
        assertEquals("Foods", text(detail, R.id.tv_item_category));
        assertEquals(BOX, text(detail, R.id.tv_item_box));
        assertEquals("Pending", text(detail, R.id.tv_order_status));
        // The driver field fills in later, so it is waited for; the empty driver id shows "-".
        waitFor(() -> "-".equals(text(detail, R.id.tv_driver)));

        click(detail, R.id.btn_cancel);
        waitForToast("Shipment Canceled");
        follow(detail, MainActivity.class);
        // Cancelling deletes the whole shipment node, so reading it back gives null.
        assertNull(read("shipments/" + id, Shipment.class));
    }

    /**
     * Finds the history page whose "status" argument matches, or null while that page has not been
     * created yet; every child fragment is expected to carry arguments.
     */
    private static View page(MainActivity main, String status) {
        Fragment history = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        for (Fragment page : history.getChildFragmentManager().getFragments()) {
            if (status.equals(page.getArguments().getString("status"))) return page.getView();
        }
        return null;
    }

    private static int cardColour(TabLayout tabs, int position) {
        // A tab's cv_process card is coloured primary when selected and white otherwise, as the
        // history test checks.
        CardView card = tabs.getTabAt(position).getCustomView().findViewById(R.id.cv_process);
        return card.getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void historyTabsListTheShipmentsOfEachStatus() {
        signedInUser("Oki", 0);
        storeShipment("Created");
        storeShipment("Completed");
        MainActivity main = openTab("history");
        // Waiting for the "Picked Up" page ensures the pages near the first tab exist before they
        // are looked up.
        waitFor(() -> main.findViewById(R.id.tab_layout) != null && page(main, "Picked Up") != null);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        int primary = main.getResources().getColor(R.color.colorPrimary);
        int white = main.getResources().getColor(R.color.white);

        // Tab 0 holds "Created" and lists the one seeded shipment; the "Completed" one is not
        // shown there.
        listWithItems(page(main, "Created"), 1);
        View pickedUp = page(main, "Picked Up");
        // A status with no shipments shows tv_empty instead of a list.
        waitFor(() -> pickedUp.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(primary, cardColour(tabs, 0));
        assertEquals(white, cardColour(tabs, 3));

        tabs.getTabAt(3).select();
        // The "Completed" page at position 3 is created only after its tab is selected, hence the
        // wait.
        waitFor(() -> page(main, "Completed") != null);
        listWithItems(page(main, "Completed"), 1);
        assertEquals(white, cardColour(tabs, 0));
        assertEquals(primary, cardColour(tabs, 3));
    }

    @Test
    public void fabRefusesAShortBalanceAndAFifthPendingShipment() {
        signedInUser("Putri", 5000);
        MainActivity poor = openTab("shipment");
        waitFor(() -> poor.findViewById(R.id.fab) != null);
        click(poor, R.id.fab);
        // A balance of 5000 is refused before the form opens.
        waitForToast("Your balance not enough. Topup first");

        // A second user is signed in within the same test; the five shipments below are filed
        // under this user.
        signedInUser("Rani", 100000);
        for (int i = 0; i < 5; i++) {
            storeShipment("Pending");
        }
        MainActivity busy = openTab("shipment");
        // Waits until all five are listed, so the fab check counts them all.
        listWithItems(busy.findViewById(R.id.frame_container), 5);
        click(busy, R.id.fab);
        waitForToast("Cannot order shipment again");
    }

    @Test
    public void senderAndReceiverRegionsKeepTheirOwnListsAndEmptyFieldsAreRefused() {
        signedInUser("Sari", 100000);
        // Opened directly, without MainActivity, to test the form on its own.
        AddNewShipmentActivity form = launch(AddNewShipmentActivity.class);
        // as a person would, each change waits for the lists below it to load
        select(form, R.id.sp_pick_village, "Dago");
        select(form, R.id.sp_receiver_village, "Dago");
        // Changing the city reloads the district and village lists below it, so a village of the
        // new city can be picked.
        select(form, R.id.sp_pick_city, "Bekasi");
        select(form, R.id.sp_pick_village, "Kranji");
        select(form, R.id.sp_receiver_province, "Jawa Timur");
        select(form, R.id.sp_receiver_village, "Airlangga");
        select(form, R.id.sp_receiver_city, "Malang");
        select(form, R.id.sp_receiver_village, "Oro-oro Dowo");
        // Two provinces in each list shows that changing one chain did not alter the other chain's
        // lists.
        assertEquals(2, ((Spinner) form.findViewById(R.id.sp_pick_province)).getAdapter().getCount());
        assertEquals(2, ((Spinner) form.findViewById(R.id.sp_receiver_province)).getAdapter().getCount());
        // Picking village Kranji after city Bekasi leaves the district on "Bekasi Barat".
        assertEquals("Bekasi Barat", ((Spinner) form.findViewById(R.id.sp_pick_district)).getSelectedItem().toString());
        assertEquals("Klojen", ((Spinner) form.findViewById(R.id.sp_receiver_district)).getSelectedItem().toString());

        // The address, postal code and receiver fields are still empty, so the form is refused.
        click(form, R.id.btn_continue);
        waitForToast("Form cannot empty");
    }

    @Test
    public void continueRefusesAListThatHasNotArrived() {
        signedInUser("Yoga", 100000);
        DatabaseReference pickup = FirebaseDatabase.getInstance().getReference("pickup");
        // The current pickup times are saved and restored in the finally block, so later tests
        // still see them.
        Object times = read("pickup", Object.class);
        await(pickup.removeValue());
        try {
            People sender = new People("", "", "Jawa Barat", "Bandung", "Coblong", "Dago", "Jl. Dago 1", "40135");
            People receiver = new People("Mira", "0822", "Jawa Timur", "Surabaya", "Gubeng", "Mojo", "Jl. Mojo 2", "60285");
            ShipmentPackageActivity item = launch(ShipmentPackageActivity.class,
                    new Intent().putExtra("sender", sender).putExtra("receiver", receiver));
            // The package section shows once prices arrive, but with no pickup times the pickup
            // list stays empty and continue is refused.
            waitFor(() -> item.findViewById(R.id.linear_package).getVisibility() == View.VISIBLE);
            click(item, R.id.btn_continue);
            waitForToast("Form cannot empty");
        } finally {
            await(pickup.setValue(times));
        }
    }

    @Test
    public void aRouteWithoutPricesShowsTheNote() {
        signedInUser("Tono", 100000);
        People sender = new People("", "", "Jawa Barat", "Bekasi", "Bekasi Barat", "Kranji", "Jl. Kranji 3", "17135");
        People receiver = new People("Umi", "0833", "Jawa Timur", "Malang", "Klojen", "Oro-oro Dowo", "Jl. Ijen 4", "65119");
        ShipmentPackageActivity item = launch(ShipmentPackageActivity.class,
                new Intent().putExtra("sender", sender).putExtra("receiver", receiver));
        // This Bekasi to Malang route has no price, so the note card shows and the package section
        // stays hidden.
        waitFor(() -> item.findViewById(R.id.cv_note).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item.findViewById(R.id.linear_package).getVisibility());
    }
}
