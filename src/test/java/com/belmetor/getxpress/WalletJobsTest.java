/*
 * Drives the wallet screens: top-up, transaction history, pulsa and data purchases and PLN
 * payments, each checked against the balance stored for the user's phone number. Activities
 * receive the signed-in User as the "user" extra, and every purchase ends in PinActivity, which
 * returns to MainActivity after payment. Worked balances follow each step, so the order of
 * purchases inside a test matters. The PIN test launches PinActivity directly to check the order
 * of its refusals.
 */
package com.belmetor.getxpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.belmetor.getxpress.activity.MainActivity;
import com.belmetor.getxpress.activity.PinActivity;
import com.belmetor.getxpress.activity.PlnActivity;
import com.belmetor.getxpress.activity.PlnDetailActivity;
import com.belmetor.getxpress.activity.PulsaDataActivity;
import com.belmetor.getxpress.activity.TopupActivity;
import com.belmetor.getxpress.activity.TopupDetailActivity;
import com.belmetor.getxpress.activity.TransactionActivity;
import com.belmetor.getxpress.model.User;
import com.belmetor.getxpress.model.shipment.PaymentCategory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 7-10: top-up, transaction history, pulsa / data and PLN, paid through PinActivity.
 */
public class WalletJobsTest extends AppTestCase {

    /**
     * Every wallet activity here reads the signed-in user from the "user" extra.
     */
    private static Intent withUser(User user) {
        return new Intent().putExtra("user", user);
    }

    @Test
    public void topupShowsTheTransferDetailsAndCopiesThem() {
        User user = signedInUser("Hana", 0);
        TopupActivity topup = launch(TopupActivity.class, withUser(user));
        select(topup, R.id.sp_topup_bank_list, "BNI");
        select(topup, R.id.sp_topup_amount, "Rp100.000,00");
        type(topup, R.id.et_topup_notes, "monthly");
        click(topup, R.id.btn_continue);

        // Reaching the detail screen already credits the wallet: 0 at sign-in plus Rp100.000,00
        // gives 100000.
        TopupDetailActivity detail = follow(topup, TopupDetailActivity.class);
        assertEquals("BNI", text(detail, R.id.tv_bank_destination));
        assertEquals("0912345678", text(detail, R.id.tv_account_number));
        assertEquals("Rp100.000,00", text(detail, R.id.tv_amount));
        assertEquals(100000, balance(user.getPhoneNumber()), 0);

        click(detail, R.id.img_copy_account_number);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0912345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("Copied successfully");
        click(detail, R.id.img_copy_amount);
        // The amount is copied as a plain decimal "100000.00", not in the "Rp100.000,00" form
        // shown on screen.
        assertEquals("100000.00", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void transactionHistoryListsTheTopupAndShowsItsSummary() {
        // Signing in with 50000 leaves one top-up entry in the history, which the summary dialog
        // below describes.
        User user = signedInUser("Indra", 50000);
        TransactionActivity history = launch(TransactionActivity.class, withUser(user));
        RecyclerView list = history.findViewById(R.id.rv_transaction_history);
        // Counts laid-out rows, so it also waits until the list has drawn its item.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        // The summary opens as an AlertDialog, fetched through Robolectric's shadow.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("TOP UP", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Top Up E-Wallet to BCA \nRp50.000,00"));
    }

    /** Home card, choice dialog, form and PIN: the product's price leaves the wallet. */
    private void buyFromHome(User user, int choice, String product, String total) {
        MainActivity main = launch(MainActivity.class, withUser(user));
        // Waits until the balance has loaded before the pulsa and data card is used.
        waitFor(() -> text(main, R.id.tv_balance).startsWith("Rp"));
        click(main, R.id.cv_pulsa_data);
        // Item 0 of the choice dialog buys pulsa and item 1 buys data, as the two calls below use.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);

        PulsaDataActivity form = follow(main, PulsaDataActivity.class);
        select(form, R.id.sp_operator, "Telkomsel");
        select(form, R.id.sp_product, product);
        // The total can be above the product's face value: "Telkomsel 10.000" costs Rp11.000,00.
        assertEquals(total, text(form, R.id.tv_total));
        type(form, R.id.et_phone, "081311112222");
        select(form, R.id.sp_payment_category, "Personal");
        type(form, R.id.et_notes, "for mum");
        click(form, R.id.btn_continue);

        PinActivity pin = follow(form, PinActivity.class);
        type(pin, R.id.et_pin_wallet, "123456");
        click(pin, R.id.btn_verify);
        waitForToast("Purchase success: " + product + " to 081311112222");
        follow(pin, MainActivity.class);
    }

    @Test
    public void pulsaAndDataArePaidFromTheWallet() {
        User user = signedInUser("Joko", 100000);
        buyFromHome(user, 0, "Telkomsel 10.000", "Rp11.000,00");
        // 100000 minus 11000 leaves 89000; the data package then takes 30000, leaving 59000.
        assertEquals(89000, balance(user.getPhoneNumber()), 0);
        long dispatchers = volleyDispatchers();
        buyFromHome(user, 1, "Telkomsel Data 2GB", "Rp30.000,00");
        assertEquals(59000, balance(user.getPhoneNumber()), 0);
        // the requests of the second purchase start no more network threads
        assertEquals(dispatchers, volleyDispatchers());
    }

    private static long volleyDispatchers() {
        // Counts every live thread in the JVM that is a Volley NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** PLN form, inquiry detail and PIN; returns the detail screen's texts checked by the caller. */
    private PlnDetailActivity plnInquiry(User user, String type, String subscriber) {
        PlnActivity pln = launch(PlnActivity.class, withUser(user));
        select(pln, R.id.sp_pln_type, type);
        select(pln, R.id.sp_pln_product, "PLN 20.000");
        type(pln, R.id.et_subscriber_id, subscriber);
        select(pln, R.id.sp_pln_payment_category, "Business");
        type(pln, R.id.et_pln_notes, "house");
        click(pln, R.id.btn_continue);
        return follow(pln, PlnDetailActivity.class);
    }

    private void payPln(PlnDetailActivity detail) {
        click(detail, R.id.btn_continue);
        PinActivity pin = follow(detail, PinActivity.class);
        type(pin, R.id.et_pin_wallet, "123456");
        click(pin, R.id.btn_verify);
        follow(pin, MainActivity.class);
    }

    @Test
    public void plnPrepaidAndPostpaidArePaidAfterTheirInquiry() {
        User user = signedInUser("Kiki", 300000);

        PlnDetailActivity prepaid = plnInquiry(user, "PREPAID", "12345678901");
        assertEquals("Budi Santoso", text(prepaid, R.id.tv_name));
        assertEquals("20000", text(prepaid, R.id.tv_denom));
        // The total is the denomination plus 2500: 20000 + 2500 = 22500.
        assertEquals("22500", text(prepaid, R.id.tv_total));
        payPln(prepaid);
        // 300000 - 22500 = 277500.
        assertEquals(277500, balance(user.getPhoneNumber()), 0);

        PlnDetailActivity postpaid = plnInquiry(user, "POSTPAID", "532110000001");
        assertEquals("185000", text(postpaid, R.id.tv_bill));
        assertEquals("202611", text(postpaid, R.id.tv_period));
        // The postpaid total is the bill plus the same 2500: 185000 + 2500 = 187500.
        assertEquals("187500", text(postpaid, R.id.tv_total));
        payPln(postpaid);
        // 277500 - 187500 = 90000.
        assertEquals(90000, balance(user.getPhoneNumber()), 0);
    }

    @Test
    public void pinIsRequiredAndCheckedBeforeTheBalance() {
        User user = signedInUser("Vina", 5000);
        // The extras stand in for what PulsaDataActivity would send; "tag" tells PinActivity which
        // kind of purchase to pay.
        PinActivity pin = launch(PinActivity.class, new Intent().putExtra("tag", "pulsa_data")
                .putExtra("wallet_phone", user.getPhoneNumber()).putExtra("phone", "081311112222")
                .putExtra("product_id", "1").putExtra("notes", "-")
                .putExtra("payment_category", new PaymentCategory("1", "PRS", "Personal")));

        // The checks come in order: an empty PIN, then a wrong PIN, then the balance.
        click(pin, R.id.btn_verify);
        waitForToast("Form cannot empty");
        type(pin, R.id.et_pin_wallet, "000000");
        click(pin, R.id.btn_verify);
        waitForToast("Wrong PIN");
        type(pin, R.id.et_pin_wallet, "123456");
        click(pin, R.id.btn_verify);
        waitForToast("Balance not enough");
        // No refusal takes any money, so the balance is still 5000.
        assertEquals(5000, balance(user.getPhoneNumber()), 0);
    }

    @Test
    public void billFormsRefuseEmptyFieldsAndUnknownSubscribers() {
        User user = signedInUser("Wawan", 100000);
        // "want_to_buy" opens the form in pulsa mode; the phone and notes are left empty.
        PulsaDataActivity pulsa = launch(PulsaDataActivity.class, withUser(user).putExtra("want_to_buy", "PULSA"));
        select(pulsa, R.id.sp_product, "Telkomsel 10.000");
        select(pulsa, R.id.sp_payment_category, "Personal");
        click(pulsa, R.id.btn_continue);
        waitForToast("Form cannot empty");

        PlnActivity pln = launch(PlnActivity.class, withUser(user));
        select(pln, R.id.sp_pln_product, "PLN 20.000");
        select(pln, R.id.sp_pln_payment_category, "Personal");
        click(pln, R.id.btn_continue);
        waitForToast("Form cannot empty");
        // Only once every field is filled is the subscriber id itself checked.
        type(pln, R.id.et_subscriber_id, "99999999999");
        type(pln, R.id.et_pln_notes, "house");
        click(pln, R.id.btn_continue);
        waitForToast("Subscriber not found");
    }

    @Test
    public void anEmptyHistoryShowsTheServiceMessage() {
        User user = signedInUser("Yuni", 0);
        TransactionActivity history = launch(TransactionActivity.class, withUser(user));
        // An account with no transactions shows tv_empty instead of the list.
        waitFor(() -> history.findViewById(R.id.tv_empty).getVisibility() == android.view.View.VISIBLE);
        assertEquals("No transaction yet", text(history, R.id.tv_empty));
    }
}
