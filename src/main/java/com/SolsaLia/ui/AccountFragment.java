/*
 * Builds the account screen: a header with the member's name, profile link, token count and
 * avatar, or a login prompt for visitors, above a menu list. Whether the user is logged in and not
 * anonymous, read from ApplicationSettings, picks the header, the adapter arrays and the click
 * routing. setUserVisibleHint refreshes the header text when the screen returns to view. A
 * username dialog checks input locally and then sends the new name to the server through
 * updateUsername, which keeps the dialog open only when the server reports the name as taken.
 */
package com.SolsaLia.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.AccountListAdapter;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.models.APIError;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.User;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.profile.ProfileActivity;
import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link Fragment} showing the user's account information and the account menu
 */
public class AccountFragment extends Fragment {
    /**
     * Cleared in onDetach; onButtonPressed forwards to it only when it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate and read by every later method, so it is null only before onCreate has
     * run.
     */
    private ApplicationSettings settings;
    /**
     * Assigned when the dialog's submit button is pressed, so updateUsername's response handler
     * can show a field error on it.
     */
    private TextInputLayout mUsernameInputLayout;
    /**
     * Bound only for logged-in, non-anonymous users and stays null for visitors, which
     * setUserVisibleHint checks for.
     */
    private TextView mUsernameTextView;
    private TextView mProfileTextView;

    public AccountFragment() {

    }

    /**
     * Creates a new instance of this fragment
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because setUserVisibleHint may run before the
        // view exists and relies on its null check of this field.
        settings = new ApplicationSettings(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //inflater is to inflate the fragment xml
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        Appsee.startScreen("AccountFragment");
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.title_fragment_account), "", false);


        final RelativeLayout userWrapper = (RelativeLayout) rootView.findViewById(R.id.userWrapper);
        final RelativeLayout loginWrapper = (RelativeLayout) rootView.findViewById(R.id.loginWrapper);

        Button loginButton = (Button) rootView.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores tab index 4 as the desired main tab before leaving for the login screen.
                settings.setDesiredMainTab(4);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // Show different information to logged in members
        if (settings.isUserLoggedIn() && !settings.isUserAnonymous()) {
            mUsernameTextView = (TextView) rootView.findViewById(R.id.userTextView);
            mProfileTextView = (TextView) rootView.findViewById(R.id.profileTextView);
            TextView tokenTextView = (TextView) rootView.findViewById(R.id.tokenTextView);
            mUsernameTextView.setText(settings.getUsername());
            mUsernameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the screen for updating the username
                    Intent intent = new Intent(getActivity(), UsernameActivity.class);
                    startActivity(intent);
                }
            });

            // The link row stays hidden unless a profile link is stored; a tap copies the link as
            // plain text with no label and confirms with a toast.
            if(!settings.getProfileLink().isEmpty()){
                mProfileTextView.setVisibility(View.VISIBLE);
                mProfileTextView.setText(settings.getProfileLink());
                mProfileTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(null,settings.getProfileLink());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), getResources().getString(R.string.toast_profile_link_copied), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The tokens label is set first and then replaced by the free-calls label for free
            // accounts, so the order of these two calls decides which text shows.
            tokenTextView.setText(getResources().getString(R.string.label_tokens_left, settings.getCallTokens()));
            if (settings.isFreeAccount()) {
                tokenTextView.setText(getResources().getString(R.string.label_free_calls_left, settings.getFreeCalls()));
            }

            userWrapper.setVisibility(View.VISIBLE);
            loginWrapper.setVisibility(View.GONE);

            CircleImageView avatar = (CircleImageView) rootView.findViewById(R.id.profileAvatar);
            Glide.with(getContext()).load(settings.getProfileAvatar()).into(avatar);
        } else {
            userWrapper.setVisibility(View.GONE);
            loginWrapper.setVisibility(View.VISIBLE);
        }


        final String[] userItemsList = getResources().getStringArray(R.array.userItemsList);
        final String[] nonUserItemsList = getResources().getStringArray(R.array.nonUserItemsList);

        // Icons line up by index with the click cases: six for members matching row ids 0 to 5,
        // four for visitors matching ids 0 to 3.
        Integer[] userImagesList = {R.drawable.ic_uploaded, R.drawable.ic_help, R.drawable.ic_faq, R.drawable.ic_settings, R.drawable.ic_merge, R.drawable.ic_logout};
        Integer[] nonUserImagesList = {R.drawable.ic_uploaded, R.drawable.ic_help, R.drawable.ic_faq, R.drawable.ic_settings};

        Integer[] requiredItems = {};
        // Passed as the adapter's third argument; members get an empty array, visitors get indices
        // 0 and 1.
        Integer[] nonUserShowRequired = {0, 1};

        // The same logged-in test picks each of the three arrays; the member labels are loaded
        // again from resources and hold the same entries as userItemsList.
        AccountListAdapter adapter = new AccountListAdapter(getActivity(), settings.isUserLoggedIn() && !settings.isUserAnonymous() ?
                getResources().getStringArray(R.array.userItemsList) : nonUserItemsList, settings.isUserLoggedIn() && !settings.isUserAnonymous() ?
                userImagesList : nonUserImagesList, settings.isUserLoggedIn() && !settings.isUserAnonymous() ? requiredItems : nonUserShowRequired);
        ListView lv = (ListView) rootView.findViewById(R.id.menuListView);
        lv.setAdapter(adapter);

        // Re-checks login state at click time and switches on the row id reported by the adapter,
        // while position indexes the label arrays.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (settings.isUserLoggedIn() && !settings.isUserAnonymous()) {
                    String s = userItemsList[position];
                    switch ((int) id) {
                        case 0:
                            // Launch Profile Screen
                            Intent profile = new Intent(getActivity(), ProfileActivity.class);
                            profile.putExtra("USERNAME",settings.getUsername());
                            startActivity(profile);
                            break;
                        case 1:
                            Intent support = new Intent(getActivity(), SupportActivity.class);
                            startActivity(support);
                            break;
                        case 2:
                            // Launch Browser with FAQ URL
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getFaqUrl()));
                            startActivity(intent);
                            break;
                        case 3:
                            // This local Intent named settings shadows the settings field from
                            // here to the end of the switch block, so later cases cannot read
                            // preferences through that name.
                            Intent settings = new Intent(getActivity(), SettingsActivity.class);
                            startActivity(settings);
                            break;
                        case 4:
                            Intent mergeAccounts = new Intent(getActivity(), MergeAccountsActivity.class);
                            startActivity(mergeAccounts);
                            break;
                        case 5:
                            // Perform Logout
                            User.performLogout(getContext());
                            // The Facebook SDK is initialized before the current access token is
                            // read, and its logout runs only when a token exists.
                            FacebookSdk.sdkInitialize(getContext());
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            if (accessToken != null) {
                                LoginManager.getInstance().logOut();
                            }
                            break;
                    }
                } else {
                    String s = nonUserItemsList[position];
                    switch ((int) id) {
                        case 0:
                            // Visitors get a login dialog instead of the profile screen for row id
                            // 0.
                            SharedDialogs.loginDialog(getContext());
                            break;
                        case 1:
                            Intent support = new Intent(getActivity(), SupportActivity.class);
                            startActivity(support);
                            break;
                        case 2:
                            // Launch Browser with FAQ URL
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getFaqUrl()));
                            startActivity(intent);
                            break;
                        case 3:
                            Intent settings = new Intent(getActivity(), SettingsActivity.class);
                            startActivity(settings);
                            break;
                    }
                }

            }
        });


        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Paging containers can call this before onCreate or onCreateView, hence the checks on the
        // view and settings; it refreshes a name or link that may have changed on another screen,
        // such as UsernameActivity.
        if (isVisibleToUser) { // if fragment is visible
            if (getView() != null) {
                if (settings != null) {
                    if (settings.isUserLoggedIn() && !settings.isUserAnonymous()) {
                        if (mUsernameTextView != null) {
                            mUsernameTextView.setText(settings.getUsername());
                        }
                        if (mProfileTextView != null) {
                            mProfileTextView.setText(settings.getProfileLink());
                        }
                    }
                }
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here keeps the detached fragment from holding the host.
        mListener = null;
    }

    /**
     * Show a dialog to update the username
     */
    private void usernameDialog() {
        // Skips the dialog when the activity is finishing, so nothing is shown on a window being
        // torn down.
        if (!getActivity().isFinishing()) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_username, null);
            dialogBuilder.setView(dialogView);

            TextInputEditText mUsernameEditText = (TextInputEditText) dialogView.findViewById(R.id.usernameEditText);
            // Prefilled with the current name so an unchanged submit can be spotted below.
            mUsernameEditText.setText(settings.getUsername());


            dialogBuilder.setTitle(getResources().getText(R.string.label_choose_username))
                    .setMessage(null)
                    .setPositiveButton(getResources().getText(R.string.button_submit), null)
                    .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            final AlertDialog b = dialogBuilder.create();
            // getButton returns the button only once the dialog is shown, so show must come before
            // the listener is attached.
            b.show();

            // Set the positive button handler after show so the dialog is not dismissed automatically
            b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUsernameInputLayout = (TextInputLayout) dialogView.findViewById(R.id.usernameTextInputLayout);
                    TextInputEditText usernameEditText = (TextInputEditText) dialogView.findViewById(R.id.usernameEditText);
                    String username = usernameEditText.getText().toString();

                    // Three outcomes: empty input shows a required-field error and keeps the
                    // dialog open; a name equal to the stored one closes it with no request;
                    // anything else goes to updateUsername, which decides when to close. For
                    // example, submitting the prefilled name untouched never reaches the server.
                    if (username.isEmpty()) {
                        mUsernameInputLayout.setError(getResources().getString(R.string.error_required_field));
                    } else if(settings.getUsername().equals(username)){
                        // Dismiss dialog as username is entirely the same
                        b.dismiss();
                    } else {
                        updateUsername(username, b);
                    }
                }
            });

        }

    }

    /**
     * Update user username
     *
     * @param username String
     */
    private void updateUsername(String username, final AlertDialog dialog) {
        // Builds a client authorised with the stored JWT; the call runs asynchronously and the
        // dialog and views are touched only from the callbacks.
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.updateUsername(username, null, null);
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {

                if (!response.isSuccessful()) {
                    try {
                        // The error body is read once into a string and reused for both the 400
                        // parsing and ErrorUtils.
                        String errorBody = response.errorBody().string();
                        // error case
                        switch (response.code()) {
                            case 400:
                                try {

                                    Gson gson = new Gson();
                                    APIError errors = gson.fromJson(errorBody, APIError.class);
                                    // Only when the first listed error is tagged username does the
                                    // dialog stay open with the taken-name error, returning before
                                    // generic handling and dismissal; a parse exception or empty
                                    // error list is logged, and another tag falls through.
                                    if (errors.getErrors().get(0).getTag().equals("username")) {
                                        mUsernameInputLayout.setError(getResources().getString(R.string.error_username_taken));
                                        return;
                                    }

                                } catch (Exception e) {
                                    Log.e("ERRORAPI", "Could not set username error: " + e.getMessage());
                                }
                        }
                        // Case 400 has no break but is the last case, so every unsuccessful code,
                        // including a 400 not about the username, reaches ErrorUtils and then
                        // closes the dialog; a 500 response, for example, comes straight here.
                        ErrorUtils.handleError(getContext(), response.code(), errorBody);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } else {
                    Log.v("Username", "Username has been updated");
                    // The name is saved locally only after the server confirms it, and then the
                    // header is updated.
                    settings.setUsername(username);
                    mUsernameTextView.setText(username);
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                // A network failure closes the dialog; the cause is only written to the log.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // String.valueOf turns a null message into the text null.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI that onButtonPressed forwards.
         */
        void onFragmentInteraction(Uri uri);
    }

}
