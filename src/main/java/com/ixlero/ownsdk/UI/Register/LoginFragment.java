/*
 * Signs a customer in against the Storefront API in two network steps. The first is a token
 * mutation: customerAccessTokenCreate for an email and password, or customerActivateByUrl with a
 * new password when an activation URL was given. The second is a customer query with the new
 * token, whose answer is turned into a User. Both requests are enqueued on the GraphQL client and
 * their answers posted to the main thread, and each stage checks isAdded before touching views,
 * because the fragment may be gone by then. On success the user is saved through UserHelper,
 * UpdateLoginInfo is posted on the GlobalBus and the fragment pops itself off the back stack;
 * setBusy and showError keep the button, progress bar and error text in step throughout.
 */
package com.ixlero.ownsdk.UI.Register;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.AddressData;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentLoginBinding;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * The login screen: email and password signed in at the Storefront (customerAccessTokenCreate, then the
 * customer of the token), kept as the current user, announced with UpdateLoginInfo("true"), then closed.
 * Opened with an account-activation link it asks for a new password instead (customerActivateByUrl).
 */
public class LoginFragment extends Fragment {

    /** Answer of loadCustomer: the signed-in user, or null and the error to show. */
    public interface CustomerCallback {
        /**
         * error is never null: when user is null it holds the server's message, the
         * expired-session text or the generic text, and when user is set it still holds the
         * generic text and is meant to be ignored.
         */
        void onCustomer(User user, String error);
    }

    /**
     * Set in onCreateView; the click handlers and the network callbacks all use it, so none of
     * them may run before the view exists.
     */
    FragmentLoginBinding loginBinding;
    /**
     * Never null: the constructor turns null into "", and an empty value selects the plain
     * email-and-password mode.
     */
    final String activationUrl;
    /**
     * The GraphQL client calls back off the main thread; posting through this handler moves the
     * answer onto the UI thread before any view is touched.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The flags tell where the screen was opened (sign-up, the dashboard, a tab rather than the checkout); it works the same for each. */
    public LoginFragment(boolean isSignUp, boolean isFromDashboard, boolean isFromTabs) {
        // Delegates with "" so a screen opened this way is always in email-and-password mode.
        this(isSignUp, isFromDashboard, isFromTabs, "");
    }

    public LoginFragment(boolean isSignUp, boolean isFromDashboard, boolean isFromTabs, String activationUrl) {
        // Only the activation URL is kept; the three flags are not stored anywhere.
        this.activationUrl = activationUrl == null ? "" : activationUrl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loginBinding = FragmentLoginBinding.inflate(inflater, container, false);
        // Fixed for the fragment's whole life because activationUrl is final, so the mode chosen
        // here also decides what the login button does later.
        boolean activation = !activationUrl.isEmpty();
        loginBinding.header.titleTv.setText(activation ? R.string.login_activate_title : R.string.login_title);
        loginBinding.header.backIv.setOnClickListener(v -> close());
        loginBinding.emailEt.setVisibility(activation ? View.GONE : View.VISIBLE);
        // Activation mode hides the email field and shows the confirmation field, since
        // customerActivateByUrl takes only the URL and the new password.
        loginBinding.confirmPasswordEt.setVisibility(activation ? View.VISIBLE : View.GONE);
        loginBinding.loginBtn.setText(activation ? R.string.login_activate_button : R.string.login_button);
        loginBinding.loginBtn.setOnClickListener(v -> {
            if (activation) activate();
            else login();
        });
        return loginBinding.getRoot();
    }

    private void login() {
        // The email is trimmed but the password is not, so spaces typed in a password are sent as
        // they are.
        String email = loginBinding.emailEt.getText().toString().trim();
        String password = loginBinding.passwordEt.getText().toString();
        // Checked before any network call: nothing is sent, the button stays enabled and only the
        // error text appears.
        if (email.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_empty));
            return;
        }
        // Disables the button and hides any old error, so a second tap cannot start a parallel
        // mutation while this one runs.
        setBusy(true);
        // Asks for the token with its expiry and for customerUserErrors, which onToken checks
        // before it looks at the token.
        Storefront.MutationQuery mutation = Storefront.mutation(m -> m
                .customerAccessTokenCreate(new Storefront.CustomerAccessTokenCreateInput(email, password), p -> p
                        .customerAccessToken(t -> t.accessToken().expiresAt())
                        .customerUserErrors(e -> e.code().field().message())));
        ShopifyClient.getGraphClient().mutateGraph(mutation).enqueue(result -> {
            // The Kotlin-based client expects the callback to return Unit; the real handling is
            // handed to the main thread, with false marking the login mutation.
            main.post(() -> onToken(result, false));
            return Unit.INSTANCE;
        });
    }

    private void activate() {
        String password = loginBinding.passwordEt.getText().toString();
        if (password.isEmpty()) {
            showError(getString(R.string.login_empty));
            return;
        }
        // The two passwords are compared before setBusy, so a mismatch costs no request and leaves
        // the button enabled.
        if (!password.equals(loginBinding.confirmPasswordEt.getText().toString())) {
            showError(getString(R.string.login_password_mismatch));
            return;
        }
        setBusy(true);
        // The activation URL and the new password are sent together; the answer has the same shape
        // as the login mutation, so onToken handles both with only the field name differing.
        Storefront.MutationQuery mutation = Storefront.mutation(m -> m
                .customerActivateByUrl(activationUrl, password, p -> p
                        .customerAccessToken(t -> t.accessToken().expiresAt())
                        .customerUserErrors(e -> e.code().field().message())));
        ShopifyClient.getGraphClient().mutateGraph(mutation).enqueue(result -> {
            main.post(() -> onToken(result, true));
            return Unit.INSTANCE;
        });
    }

    /** The token mutation's answer (UI thread): the Storefront's error, or the customer of the new token. */
    private void onToken(GraphCallResult<Storefront.Mutation> result, boolean activation) {
        // The fragment may have been closed while the request ran; without this check getString
        // and the bindings would be used on a detached fragment.
        if (!isAdded()) return;
        // Default for every failure branch: a result that is not a Success, such as a failed
        // network call, keeps this text.
        String error = getString(R.string.more_server_error);
        Storefront.CustomerPayload payload = null;
        if (result instanceof GraphCallResult.Success) {
            GraphResponse<Storefront.Mutation> response = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse();
            // GraphQL-level errors take precedence over the payload, which is not read in that
            // case.
            if (response.getHasErrors()) {
                error = response.getFormattedErrorMessage();
            } else {
                // The flag picks which mutation field to read, so it has to match the mutation
                // that was actually sent.
                payload = activation ? response.getData().getCustomerActivateByUrl() : response.getData().getCustomerAccessTokenCreate();
                if (!payload.getCustomerUserErrors().isEmpty()) {
                    // Only the first user error is shown, even when the Storefront returns
                    // several.
                    error = payload.getCustomerUserErrors().get(0).getMessage();
                    // Clearing the payload routes this case into the error branch below with the
                    // message just taken.
                    payload = null;
                }
            }
        }
        // Also catches a payload that has no user errors but no token either; that case shows the
        // generic error text.
        if (payload == null || payload.getCustomerAccessToken() == null) {
            setBusy(false);
            showError(error);
            return;
        }
        // The busy state stays on until the customer query answers, so the button stays disabled
        // across both requests.
        loadCustomer(payload.getCustomerAccessToken().getAccessToken(), (user, loadError) -> {
            // Checked again because the second request can outlast the fragment just as the first
            // one can.
            if (!isAdded()) return;
            setBusy(false);
            if (user == null) {
                showError(loadError);
                return;
            }
            // The user is saved before the event is posted, so listeners that read the current
            // user on UpdateLoginInfo already see the new one.
            UserHelper.saveCurrentUser(user);
            GlobalBus.getBus().post(new Event.UpdateLoginInfo("true", true));
            close();
        });
    }

    /**
     * The customer of this access token from the Storefront, as a signed-in User (id, token, names, email,
     * phone, tags, saved addresses). The callback runs on the UI thread.
     */
    public static void loadCustomer(String token, CustomerCallback callback) {
        // Only the first 50 saved addresses are requested, and Constants.directives are applied to
        // the query.
        Storefront.QueryRootQuery query = Storefront.query(Constants.directives, root -> root.customer(token, c -> c
                .id().firstName().lastName().email().phone().tags()
                .addresses(a -> a.first(50), conn -> conn.edges(e -> e.node(n -> n
                        .id().address1().address2().city().province().zip().country().latitude().longitude())))));
        // A handler of its own because the method is static and has no fragment instance to use.
        Handler main = new Handler(Looper.getMainLooper());
        ShopifyClient.getGraphClient().queryGraph(query).enqueue(result -> {
            // Kept when the result is not a Success, for example when the call itself failed.
            String error = "There was an error communicating with the server. Please try again";
            Storefront.Customer customer = null;
            if (result instanceof GraphCallResult.Success) {
                GraphResponse<Storefront.QueryRoot> response = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse();
                // GraphQL errors give the server's formatted message; a successful answer with no
                // customer is reported as an expired session, and only a customer that is present
                // is turned into a User below.
                if (response.getHasErrors())
                    error = response.getFormattedErrorMessage();
                else if ((customer = response.getData().getCustomer()) == null)
                    error = "Your session has expired. Please log in again.";
            }
            User user = customer == null ? null : user(customer, token);
            // Copied into a local that is not reassigned, because error is reassigned above and
            // the posted lambda can only capture effectively final values.
            String message = error;
            main.post(() -> callback.onCustomer(user, message));
            return Unit.INSTANCE;
        });
    }

    private static User user(Storefront.Customer customer, String token) {
        User user = new User();
        user.setLogin("true");
        user.setUser_id(Constants.decodeString(customer.getId().toString()));
        user.setAccess_token(token);
        user.setFirst_name(text(customer.getFirstName()));
        user.setLast_name(text(customer.getLastName()));
        // Trimmed so a missing name leaves no stray space: first name "Ann" with an empty last
        // name gives "Ann".
        user.setFull_name((user.getFirst_name() + " " + user.getLast_name()).trim());
        user.setEmail(text(customer.getEmail()));
        user.setPhone_number(text(customer.getPhone()));
        // No payment-service customer yet: the checkout's profile step (InformationFragment) makes one.
        user.setPhoneNumberFound(false);
        // Tags are copied into a new ArrayList, and missing tags become an empty list instead of
        // null.
        user.setCustomerTagsDataArrayList(customer.getTags() == null ? new ArrayList<>() : new ArrayList<>(customer.getTags()));
        ArrayList<AddressData> addresses = new ArrayList<>();
        for (Storefront.MailingAddressEdge edge : customer.getAddresses().getEdges()) {
            Storefront.MailingAddress a = edge.getNode();
            AddressData address = new AddressData();
            address.setOriginalId(a.getId().toString());
            // originalId keeps the full Storefront id, while id is its number with everything from
            // "?" on cut off, so "7?model_name=…" becomes "7".
            address.setId(Constants.decodeString(a.getId().toString()).split("\\?")[0]);
            address.setOriginalAddress(text(a.getAddress1()));
            address.setStreetAddress(text(a.getAddress1()));
            address.setStreetAddressOptional(text(a.getAddress2()));
            address.setCityName(text(a.getCity()));
            address.setProvince(text(a.getProvince()));
            address.setPostalCode(text(a.getZip()));
            address.setCountryName(text(a.getCountry()));
            // Coordinates are stored as text, and a missing one becomes "" instead of the text
            // "null".
            address.setLatitude(a.getLatitude() == null ? "" : String.valueOf(a.getLatitude()));
            address.setLongitude(a.getLongitude() == null ? "" : String.valueOf(a.getLongitude()));
            addresses.add(address);
        }
        user.setAddressDataArrayList(addresses);
        return user;
    }

    /**
     * Keeps null values from the Storefront out of the User fields, which get "" instead.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    private void setBusy(boolean busy) {
        loginBinding.loginBtn.setEnabled(!busy);
        loginBinding.progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        // An old error is hidden only when a request starts; ending the busy state leaves the
        // error view alone, so showError called right after setBusy(false) stays visible.
        if (busy) loginBinding.errorTv.setVisibility(View.GONE);
    }

    private void showError(String message) {
        loginBinding.errorTv.setText(message);
        loginBinding.errorTv.setVisibility(View.VISIBLE);
    }

    private void close() {
        // Guarded because close can run from a late callback or a back tap after the fragment has
        // been removed, when the parent fragment manager is no longer reachable.
        if (isAdded())
            getParentFragmentManager().popBackStack();
    }
}
