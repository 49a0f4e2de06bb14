package com.belmetor.getxpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.belmetor.getxpress.activity.LoginActivity;
import com.belmetor.getxpress.activity.LostPasswordActivity;
import com.belmetor.getxpress.activity.MainActivity;
import com.belmetor.getxpress.activity.RegisterActivity;
import com.belmetor.getxpress.activity.SplashActivity;
import com.belmetor.getxpress.activity.WalletAccountActivity;
import com.belmetor.getxpress.model.User;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 1-6 and 15: start, register, wallet account, log in, lost password, home and profile.
 */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void startOpensLoginWithoutAUserAndMainWithOne() {
        FirebaseAuth.getInstance().signOut();
        follow(launch(SplashActivity.class), LoginActivity.class);

        signedInUser("Ani", 0);
        follow(launch(SplashActivity.class), MainActivity.class);
    }

    @Test
    public void registerSignsTheUserInAndStoresTheRecord() {
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = follow(login, RegisterActivity.class);

        click(register, R.id.btn_register);
        waitForToast("Form cannot empty");

        String email = uniqueEmail();
        type(register, R.id.et_name, "Budi");
        type(register, R.id.et_email, email);
        type(register, R.id.et_password, "secret123");
        click(register, R.id.btn_register);
        follow(register, WalletAccountActivity.class);

        User stored = read("users/" + uid(), User.class);
        assertEquals("Budi", stored.getName());
        assertEquals(email, stored.getEmail());
    }

    @Test
    public void walletAccountTakesACityFromTheSuggestionsAndSavesThePhone() {
        FirebaseAuth.getInstance().signOut();
        String email = uniqueEmail();
        await(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123"));
        WalletAccountActivity wallet = launch(WalletAccountActivity.class,
                new Intent().putExtra("user", new User("Citra", email, "")));
        AutoCompleteTextView city = wallet.findViewById(R.id.et_city);
        waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0);

        String phone = uniquePhone();
        type(wallet, R.id.et_phone, phone);
        type(wallet, R.id.et_pin, "123456");
        type(wallet, R.id.et_city, "Atlantis");
        click(wallet, R.id.btn_create);
        waitForToast("Oops, please select city from suggestion form");

        type(wallet, R.id.et_city, "Bandung");
        click(wallet, R.id.btn_create);
        follow(wallet, LoginActivity.class);
        assertEquals(phone, read("users/" + uid() + "/phoneNumber", String.class));
        assertEquals(0, balance(phone), 0);
    }

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() {
        User user = signedInUser("Dian", 0);
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = launch(LoginActivity.class);

        click(login, R.id.btn_login);
        waitForToast("Form cannot empty");

        type(login, R.id.et_email, user.getEmail());
        type(login, R.id.et_password, "wrong-password");
        click(login, R.id.btn_login);
        waitForToast("The password is invalid or the user does not have a password.");

        type(login, R.id.et_password, "secret123");
        click(login, R.id.btn_login);
        follow(login, MainActivity.class);
        assertEquals(user.getEmail(), FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void lostPasswordSendsTheMailToAKnownEmailOnly() {
        User user = signedInUser("Eko", 0);
        LostPasswordActivity lost = launch(LostPasswordActivity.class);

        type(lost, R.id.et_email, "nobody" + uniqueEmail());
        click(lost, R.id.btn_continue);
        waitForToast("There is no user record corresponding to this identifier. The user may have been deleted.");

        type(lost, R.id.et_email, user.getEmail());
        click(lost, R.id.btn_continue);
        waitForToast("Check your email to reset your password");
        follow(lost, LoginActivity.class);
    }

    @Test
    public void homeShowsNameAndBalanceAndComingSoonCards() {
        signedInUser("Fajar", 75000);
        MainActivity main = launch(MainActivity.class);
        TextView balance = main.findViewById(R.id.tv_balance);
        waitFor(() -> "Rp75.000,00".equals(balance.getText().toString()));
        assertEquals("Fajar", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_home_menu).getVisibility());

        click(main, R.id.cv_drone);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Coming Soon", shadowOf(dialog).getMessage().toString());
        assertEquals("Drone", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void profileShowsTheUserAndLogsOut() {
        User user = signedInUser("gita", 0);
        MainActivity main = launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_profile);
        waitFor(() -> main.findViewById(R.id.tv_email) != null
                && user.getEmail().equals(((TextView) main.findViewById(R.id.tv_email)).getText().toString()));
        assertEquals("G", ((TextView) main.findViewById(R.id.tv_avatar)).getText().toString());
        assertEquals("gita", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(user.getPhoneNumber(), ((TextView) main.findViewById(R.id.tv_phone_number)).getText().toString());

        click(main, R.id.btn_logout);
        follow(main, LoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
