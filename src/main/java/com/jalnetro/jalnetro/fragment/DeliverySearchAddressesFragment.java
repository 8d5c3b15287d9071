/*
 * Lets the user look up a delivery address by typing, and hands the chosen one back to the
 * previous screen. Each edit of the search field starts a debounced lookup whose results fill a
 * shared list shown by the RecyclerView; with empty input or no hits, previously used addresses
 * are shown instead. Picking an address fetches geocode data by its place id. If that data has a
 * street number, the address is saved to history, stored on the application and the previous
 * fragment is reselected; otherwise a warning with a "continue" link is shown. All Rx work lives
 * in the inherited subscriptions set, which is rebuilt in onCreateView and unsubscribed in
 * onDestroyView.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.adapters.AddressesRecycleViewAdapter;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.beans.response.GeocodeBean;
import com.jalnetro.jalnetro.beans.response.UserAddressesBean;
import com.jalnetro.jalnetro.listeners.OnAddressesSelectedListener;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryHistoryHelper;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.RxSearch;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DeliverySearchAddressesFragment extends BaseDeliveryFragment implements OnBackButtonPressedListener
{
    private RecyclerView addressesList;
    private AddressesRecycleViewAdapter addressesAdapter;
    private ImageButton clearAddresses;
    /**
     * Backing list handed to the adapter; it is only refilled with clear/addAll and then
     * notifyDataSetChanged, never reassigned.
     */
    private ArrayList<UserAddressesBean> addressesArrayList = new ArrayList<>();
    /**
     * Loaded in init from DeliveryHistoryHelper and passed back to it in getBackToPreviousScreen
     * together with the chosen address.
     */
    private ArrayList<UserAddressesBean> historyAddressesList = new ArrayList<>();
    private TextView warningTextView;
    private TextView cantFindTextView;
    private LinearLayout noStreetNumberLl;
    private TextView noStreetNumberTv;
    private TextView continueTv;

    private final static String TAG = "DeliverySearchFragment";
    /**
     * Set only when the geocode reply for a picked address has no street number, so the "continue"
     * link can still return that address.
     */
    private UserAddressesBean userAddressesBean;
    private FrameLayout deliveryAddressFl;
    /**
     * Created in initListener, which init calls before initRecyclerView, because the adapter
     * receives this reference in its constructor.
     */
    private OnAddressesSelectedListener listener;
    /**
     * Current search stream; removed from subscriptions before a new one is built so only the
     * latest search stays registered.
     */
    private Subscription searchSubscription;

    public DeliverySearchAddressesFragment()
    {
    }

    public static DeliverySearchAddressesFragment newInstance()
    {
        DeliverySearchAddressesFragment fragment = new DeliverySearchAddressesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getMainActivity().getSupportActionBar() != null)
        {
            getMainActivity().getSupportActionBar().hide();
        }
        // Set on every start, not only the first, so it holds each time the fragment is shown
        // again.
        isAddressRequest = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        IWLogs.d(TAG, "onCreateView called");
        sendCrashliticLog(TAG + " onCreateView called");
        inflaterView = inflater.inflate(R.layout.delivery_search_adrresses_fragment, container, false);
        // Created before init because setText calls (for example in onViewStateRestored) fire the
        // TextWatcher, and a search adds to this set. A new set is needed per view since the old
        // one is unsubscribed in onDestroyView.
        subscriptions = new CompositeSubscription();

        init(inflaterView);
        initLocationService(inflaterView, getActivity());
        return inflaterView;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Putting the stored description into the field fires the TextWatcher, so a restored
        // address also starts a search for that text.
        if (getApplication() != null && getApplication().getUserAddressesBean() != null && !getApplication().getUserAddressesBean().getDescription().isEmpty())
        {
            inputText.setText(getApplication().getUserAddressesBean().getDescription());
            inputText.setSelection(inputText.getText().length());
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (getMainActivity().getSupportActionBar() != null)
        {
            getMainActivity().getSupportActionBar().show();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // An unsubscribed CompositeSubscription also unsubscribes anything added to it later,
        // which is why onCreateView builds a fresh one.
        subscriptions.unsubscribe();
        sendCrashliticLog(TAG + " onDestroyView called");
    }

    private void init(View view)
    {
        // History is read before the views are set up because initRecyclerView uses it to fill the
        // first list.
        historyAddressesList = DeliveryHistoryHelper.getAddresses(getActivity());
        if (view != null)
        {
            progressBar = (ProgressBar) view.findViewById(R.id.delivery_areas_progress_bar);
            deliveryAddressFl = (FrameLayout) view.findViewById(R.id.delivery_areas_frame_layout);
            initSearchField(view);
            initListener();
            initRecyclerView(view);
            implementCustomizations();
        }
    }

    private void implementCustomizations()
    {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        int topCustomizationColor = AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean);
        deliveryAddressFl.setBackgroundColor(topCustomizationColor);
        warningTextView.setTextColor(topCustomizationColor);
        cantFindTextView.setTextColor(topCustomizationColor);
        noStreetNumberTv.setTextColor(topCustomizationColor);
        continueTv.setTextColor(topCustomizationColor);
    }

    private void initSearchField(View view)
    {
        clearAddresses = (ImageButton) view.findViewById(R.id.deliavery_areas_clear_addresses_button);
        inputText = (EditText) view.findViewById(R.id.delivery_areas_addresses);
        warningTextView = (TextView) view.findViewById(R.id.delivery_addresses_warning);
        cantFindTextView = (TextView) view.findViewById(R.id.delivery_addresses_cant_find);
        warningTextView.setText(getText(R.string.delivery_street_find_street));
        warningTextView.setVisibility(View.VISIBLE);
        noStreetNumberLl = (LinearLayout) view.findViewById(R.id.no_street_number_ll);
        noStreetNumberLl.setVisibility(View.GONE);
        noStreetNumberTv = (TextView) view.findViewById(R.id.delivery_addresses_press_continue);
        continueTv = (TextView) view.findViewById(R.id.delivery_addresses_continue_tv);
        SpannableString content = new SpannableString(getString(R.string.warning_no_street_continue));
        // Underlines from index 1 to length - 1, leaving the first and last characters plain; for
        // a 10-character string, indices 1 through 8 are underlined.
        content.setSpan(new UnderlineSpan(), 1, content.length() - 1, 0);
        continueTv.setText(content);
        inputText.setHint(getResources().getString(R.string.search_addresses_search));
        inputText.requestFocus();

        setTypefaces();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // Together with requestFocus above and Util.showKeyboardAndFocusOnView below, this
            // asks for the soft keyboard as soon as the screen opens.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        clearAddresses.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Highlighting is reset before the text is cleared; clearing then fires
                // afterTextChanged with an empty string, which hides the progress bar and shows
                // the history list.
                addressesAdapter.setSearchString("");
                warningTextView.setVisibility(View.VISIBLE);
                noStreetNumberLl.setVisibility(View.GONE);
                warningTextView.setText(R.string.delivery_street_find_street);
                inputText.getText().clear();
            }
        });

        continueTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the address kept after a geocode reply without a street number; it is
                // null if no such reply has arrived.
                getBackToPreviousScreen(userAddressesBean);
            }
        });

        inputText.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            public void afterTextChanged(Editable s)
            {
                searchAddressWithText(s.toString());
            }
        });
        Util.showKeyboardAndFocusOnView(getActivity(), inputText);
        inputText.setSelection(inputText.getText().length());
    }

    /**
     * Empty input shows the prompt and the history list. Non-empty input replaces the previous
     * search stream with a new one built from the field. Text is debounced by 300 ms and moved off
     * the main thread, where findAddresses blocks on the network. switchMap drops the result of an
     * older query once newer text arrives. Results come back on the main thread to update the
     * views.
     */
    private void searchAddressWithText(final String query)
    {
        // The progress bar is shown on every edit, and each branch below is responsible for hiding
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        cantFindTextView.setVisibility(View.GONE);
        if (!query.isEmpty())
        {
            warningTextView.setVisibility(View.GONE);
            noStreetNumberLl.setVisibility(View.GONE);
            subscriptions.remove(searchSubscription);
            searchSubscription = RxSearch.fromSearchView(inputText)
                    .observeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .switchMap(new Func1<String, Observable<ArrayList<UserAddressesBean>>>()
                    {
                        @Override
                        public Observable<ArrayList<UserAddressesBean>> call(String text)
                        {
                            // Runs findAddresses right here, so the blocking request is made on
                            // the thread that delivers the debounced text, not on the main thread.
                            return Observable.just(findAddresses(getString(R.string.family_id), text));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<UserAddressesBean>>()
                    {
                        @Override
                        public void onCompleted()
                        {

                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            // Only the spinner is hidden; the list keeps whatever it showed
                            // before.
                            Log.e("ERROR", "onError: ");
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(ArrayList<UserAddressesBean> userAddressesBeen)
                        {
                            progressBar.setVisibility(View.GONE);
                            // No hits, including a failed request (findAddresses then returns an
                            // empty list), fall back to the history list with the "can't find"
                            // message.
                            if (userAddressesBeen.isEmpty())
                            {
                                addAddressesHistory();
                                if (!query.isEmpty())
                                {
                                    cantFindTextView.setVisibility(View.VISIBLE);
                                }
                            } else
                            {
                                cantFindTextView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                addressesList.setVisibility(View.VISIBLE);
                                addressesArrayList.clear();
                                addressesArrayList.addAll(userAddressesBeen);
                                // query is the text captured when this stream was built, not the
                                // debounced text the results were fetched for.
                                addressesAdapter.setSearchString(query);
                                addressesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            subscriptions.add(searchSubscription);
        } else
        {
            warningTextView.setText(getText(R.string.delivery_street_find_street));
            warningTextView.setVisibility(View.VISIBLE);
            noStreetNumberLl.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            addAddressesHistory();
        }
    }

    private void setTypefaces()
    {
        inputText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
    }

    /**
     * Runs a synchronous request, so it must be called off the main thread. Returns the response
     * body, or an empty list when the body is null or an IOException is thrown. Callers cannot
     * tell a failure from zero matches.
     */
    private ArrayList<UserAddressesBean> findAddresses(String key, String input)
    {
        ArrayList<UserAddressesBean> addressesBeanArrayList = new ArrayList<>();
        try
        {
            Response<ArrayList<UserAddressesBean>> response = NetworkService.getInstance(getContext()).getAddressesSearch(key, input).execute();
            if (response.body() != null)
            {
                addressesBeanArrayList = response.body();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return addressesBeanArrayList;
    }

    /**
     * Swaps the shown list back to the stored history addresses, which may be an empty list.
     */
    private void addAddressesHistory()
    {
        addressesList.setVisibility(View.VISIBLE);
        addressesArrayList.clear();
        addressesArrayList.addAll(historyAddressesList);
        addressesAdapter.notifyDataSetChanged();
    }

    private void initListener()
    {
        // Handles a tap on a list row. Writing the description into the field fires the
        // TextWatcher, which starts a new text search alongside the geocode request made here.
        listener = new OnAddressesSelectedListener()
        {
            @Override
            public void onAddressesSelected(final UserAddressesBean address)
            {
                Log.d(TAG, address.toString());
                inputText.setText(address.getDescription());
                warningTextView.setVisibility(View.GONE);
                noStreetNumberLl.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                subscriptions.add(NetworkService.getInstance(getContext()).getGeocodeDataByPlaceId(address.getPlaceId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeocodeBean>()
                        {
                            @Override
                            public void onCompleted()
                            {

                            }

                            @Override
                            public void onError(Throwable e)
                            {
                                progressBar.setVisibility(View.GONE);
                                // The error message is passed on to the inherited
                                // checkApiCallError; the warning views stay hidden.
                                checkApiCallError(e.getMessage());

                            }

                            @Override
                            public void onNext(GeocodeBean geocodeBean)
                            {
                                cantFindTextView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                if (geocodeBean != null)
                                {
                                    // With a street number the address is final and the screen
                                    // closes. Without one, the geocode data is still attached and
                                    // the user is asked to add a number or press "continue".
                                    if (isStreetNumberExisted(geocodeBean))
                                    {
                                        address.setGeocodeBean(geocodeBean);
                                        getBackToPreviousScreen(address);
                                    }
                                    else
                                    {
                                        address.setGeocodeBean(geocodeBean);
                                        userAddressesBean = address;
                                        warningTextView.setText(getString(R.string.warning_enter_your_street_number));
                                        noStreetNumberLl.setVisibility(View.VISIBLE);
                                        warningTextView.setVisibility(View.VISIBLE);
                                    }
                                } else
                                {
                                    // A null reply is treated like a failed lookup and shows the
                                    // "can't find" message.
                                    cantFindTextView.setVisibility(View.VISIBLE);
                                }
                            }
                        }));
                // Runs right after the request is subscribed, before any reply, so the cursor is
                // placed while the lookup is still in progress.
                findFirstCommaAndSetSelection(address);
            }
        };
    }

    /**
     * Scans every component's type list and returns true on the first "street_number" found. For
     * components typed ["route"] and ["street_number"], the second one gives true; an empty
     * component list gives false.
     */
    private boolean isStreetNumberExisted(GeocodeBean geocodeBean)
    {
        ArrayList<GeocodeBean.AddressComponent> listOfComponents = geocodeBean.getAddressComponents();
        for (int i = 0; i < listOfComponents.size(); i++)
        {
            ArrayList<String> types = listOfComponents.get(i).getTypes();
            for (int j = 0; j < types.size(); j++)
            {
                if (types.get(j).equals("street_number"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The index is taken from the description, which the caller has just written into the field.
     * For "12 Main St, Town" the comma is at index 10, so the cursor goes just before it. A
     * description without a comma leaves the cursor where it was.
     */
    private void findFirstCommaAndSetSelection(UserAddressesBean addressesBean)
    {
        if (addressesBean != null && !addressesBean.getDescription().isEmpty())
        {
            int index = addressesBean.getDescription().indexOf(",");
            // Place the cursor before the first comma, if the address has one
            if (index >= 0 && inputText.getText().length() != 0)
            {
                inputText.setSelection(index);
            }
        }
    }

    private void initRecyclerView(View view)
    {
        addressesList = (RecyclerView) view.findViewById(R.id.delivery_areas_list);
        addressesList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // With an empty history the list keeps its layout-defined visibility and starts out empty.
        if (!historyAddressesList.isEmpty())
        {
            addressesList.setVisibility(View.VISIBLE);
            addressesArrayList.clear();
            addressesArrayList.addAll(historyAddressesList);
        }

        addressesAdapter = new AddressesRecycleViewAdapter(getMainActivity(), listener,
                R.layout.delivery_addresses_item, addressesArrayList);
        addressesList.setAdapter(addressesAdapter);
        addressesList.addItemDecoration(new AddressesRecycleViewAdapter.SimpleDividerItemDecoration(getContext()));
    }

    /**
     * Shared by selection, "continue" and back navigation. History is saved even when the address
     * is null. The application's address is replaced only for a non-null one, so going back keeps
     * the earlier choice.
     */
    private void getBackToPreviousScreen(UserAddressesBean addressesBean)
    {
        Util.hideKeyboard(getActivity(), inputText);
        DeliveryHistoryHelper.saveAddresses(getContext(), historyAddressesList, addressesBean);
        if (addressesBean != null && getApplication() != null)
        {
            getApplication().setUserAddressesBean(addressesBean);
        }
        // Returns to the fragment id the activity reports as the real previous one.
        getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
    }

    @Override
    public void onBackButtonPressed()
    {
        // Null means nothing was chosen, so the application's current address is left unchanged.
        getBackToPreviousScreen(null);
    }
}
