/*
 * Fills an edit form from the stored user. On save it sends the trimmed first name, last name and
 * phone in one customerUpdate mutation, authorized with the stored access token. The reply is
 * posted from the network callback to the main looper. There a single error string decides the
 * outcome. Only when it ends null are the values copied into the stored user, saved, and the login
 * update posted. The save button stays disabled while the request is in flight.
 */
package com.ixlero.ownsdk.UI.Dashboard.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixlero.ownsdk.ApiClient.ShopifyClient;
import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentProfileBinding;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import java.util.List;

import kotlin.Unit;

/**
 * The signed-in customer's profile: email, and first name, last name and phone saved at the Storefront
 * (customerUpdate) into the current user, announced with UpdateLoginInfo("true"). A guest sees a hint.
 */
public class ProfileFragment extends Fragment {

    FragmentProfileBinding profileBinding;
    /**
     * Carries the Storefront reply back to the UI thread, where the binding may be touched.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileBinding = FragmentProfileBinding.inflate(inflater, container, false);
        profileBinding.header.titleTv.setText(R.string.profile_title);
        profileBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        User user = UserHelper.getCurrentUser();
        boolean signedIn = user.getLogin().equals("true");
        // The form and the guest hint are exclusive; fields are still filled for a guest, but stay
        // hidden.
        profileBinding.formLl.setVisibility(signedIn ? View.VISIBLE : View.GONE);
        profileBinding.guestTv.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        profileBinding.emailTv.setText(user.getEmail());
        profileBinding.firstNameEt.setText(user.getFirst_name());
        profileBinding.lastNameEt.setText(user.getLast_name());
        profileBinding.phoneEt.setText(user.getPhone_number());
        profileBinding.saveBtn.setOnClickListener(v -> save());
        return profileBinding.getRoot();
    }

    private void save() {
        // The trimmed values are both sent and stored, so the saved user matches what the server
        // received.
        String first = profileBinding.firstNameEt.getText().toString().trim();
        String last = profileBinding.lastNameEt.getText().toString().trim();
        String phone = profileBinding.phoneEt.getText().toString().trim();
        // Blocks repeated taps from sending duplicate mutations; the reply re-enables it.
        profileBinding.saveBtn.setEnabled(false);
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput().setFirstName(first).setLastName(last).setPhone(phone);
        Storefront.MutationQuery mutation = Storefront.mutation(m -> m
                .customerUpdate(UserHelper.getCurrentUser().getAccess_token(), input, p -> p
                        .customer(c -> c.firstName().lastName().phone())
                        .customerUserErrors(e -> e.field().message())));
        ShopifyClient.getGraphClient().mutateGraph(mutation).enqueue(result -> {
            main.post(() -> {
                // A reply after the fragment left is dropped entirely, so the stored user is not
                // updated either.
                if (!isAdded()) return;
                profileBinding.saveBtn.setEnabled(true);
                // Starts as the generic server error, which stays for a non-Success result. A
                // Success with GraphQL errors gives their formatted message, a user error gives
                // the first message, and neither gives null, meaning saved.
                String error = getString(R.string.more_server_error);
                if (result instanceof GraphCallResult.Success) {
                    GraphResponse<Storefront.Mutation> response = ((GraphCallResult.Success<Storefront.Mutation>) result).getResponse();
                    if (response.getHasErrors()) {
                        error = response.getFormattedErrorMessage();
                    } else {
                        List<Storefront.CustomerUserError> errors = response.getData().getCustomerUpdate().getCustomerUserErrors();
                        error = errors.isEmpty() ? null : errors.get(0).getMessage();
                    }
                }
                if (error == null) {
                    User user = UserHelper.getCurrentUser();
                    user.setFirst_name(first);
                    user.setLast_name(last);
                    // trim drops the joining space when a name is blank, e.g. first name only
                    // gives just that name.
                    user.setFull_name((first + " " + last).trim());
                    user.setPhone_number(phone);
                    // True only when the new phone is non-empty and a SafePay payment token is
                    // already stored.
                    user.setPhoneNumberFound(!phone.isEmpty() && !user.getSafePayPaymentToken().isEmpty());
                    UserHelper.saveCurrentUser(user);
                    GlobalBus.getBus().post(new Event.UpdateLoginInfo("true", true));
                }
                profileBinding.messageTv.setText(error == null ? getString(R.string.profile_saved) : error);
                // Colour follows the same outcome as the text: normal on success, error colour
                // otherwise.
                profileBinding.messageTv.setTextColor(getResources().getColor(error == null ? R.color.more_text : R.color.more_error));
                profileBinding.messageTv.setVisibility(View.VISIBLE);
            });
            // enqueue takes a Kotlin function, so the lambda must return Unit.
            return Unit.INSTANCE;
        });
    }
}
