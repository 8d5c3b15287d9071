/*
 * Lets the user pick a delivery postcode by typing into a search field whose text drives a
 * reactive pipeline. The pipeline waits for typing to pause, asks the server for matching
 * postcodes on a background thread and shows the results in a bound list. The saved postcode
 * history is shown instead when the field is empty or nothing matches. Tapping a row or pressing
 * back saves the history, stores a tapped postcode in the application and returns to the previous
 * fragment. Setup runs from onStart once per view instance, and onDestroyView stops any running
 * search.
 */
package com.jalnetro.jalnetro.fragment;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.nitrico.lastadapter.BaseType;
import com.github.nitrico.lastadapter.Holder;
import com.github.nitrico.lastadapter.ItemType;
import com.github.nitrico.lastadapter.LastAdapter;
import com.github.nitrico.lastadapter.TypeHandler;
import com.jalnetro.jalnetro.BR;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.response.AppCustomizationBean;
import com.jalnetro.jalnetro.databinding.DeliveryAreasListItemBinding;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AppCustomizationUtils;
import com.jalnetro.jalnetro.other.DeliveryHistoryHelper;
import com.jalnetro.jalnetro.other.DeliveryUtils;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.RxSearch;
import com.jalnetro.jalnetro.other.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeliveryAreasFragment extends BaseDeliveryFragment implements OnBackButtonPressedListener {
    private static final String TAG = "DeliveryAreasFragment";
    /**
     * This list is observed by the adapter, so every clear or addAll redraws the rows. It holds
     * either the server results or the history, never both.
     */
    private ObservableList<String> postCodes = new ObservableArrayList<>();
    private FrameLayout deliveryFl;
    private ImageButton clearPostCode;
    private ViewDataBinding dataBinding;
    private String countryId;
    private RecyclerView postCodeList;
    /**
     * Loaded once per init and later handed back to the history helper when leaving the screen.
     */
    private ArrayList<String> postCodesHistory;
    /**
     * At most one search pipeline listens to the field. It is replaced on each non-empty edit and
     * stopped in onDestroyView.
     */
    private Subscription searchSubscription;

    public static DeliveryAreasFragment newInstance() {
        DeliveryAreasFragment fragment = new DeliveryAreasFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        sendCrashliticLog("DeliveryAreasFragment onCreateView called");
        // The layout is inflated through data binding so that the isPostcodeEmpty variable can be
        // set on each edit.
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_delivery_areas, container, false);
        return dataBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hidden here and shown again in onStop, so the action bar is absent only while this
        // screen is started.
        if (getMainActivity().getSupportActionBar() != null)
            getMainActivity().getSupportActionBar().hide();
        // isAddressRequest, inflaterView, progressBar and inputText are declared in the
        // superclass. This flag is reset on every start.
        isAddressRequest = false;
        // The view comparison makes init run once per view instance. A stop and start on the same
        // view skips it, which avoids adding a second text watcher and restoring the text again. A
        // new view after onDestroyView triggers it again.
        if (inflaterView != getView()) {
            inflaterView = getView();
            init(inflaterView);
            initLocationService(inflaterView, getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getMainActivity().getSupportActionBar() != null)
            getMainActivity().getSupportActionBar().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops a pending debounce or result from touching views that no longer
        // exist.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        sendCrashliticLog("DeliveryAreasFragment onDestroyView called");
    }

    private void init(View view) {
        postCodesHistory = DeliveryHistoryHelper.getPostodes(getActivity());

        if (view != null) {
            // The country id comes from the first restaurant, so this requires a non-empty
            // restaurant list; get(0) throws on an empty one.
            countryId = Integer.toString(getApplication().getRestaurantList().get(0).getCountryId());
            progressBar = (ProgressBar) view.findViewById(R.id.delivery_areas_progress_bar);
            deliveryFl = (FrameLayout) view.findViewById(R.id.delivery_areas_frame_layout);
            initRecyclerView(view);
            initSearchField(view);
            implementCustomizations();
        }
    }

    private void implementCustomizations() {
        AppCustomizationBean appCustomizationBean = getApplication().getAppCustomizationBean();
        deliveryFl.setBackgroundColor(AppCustomizationUtils.getTopCustomizationColor(getContext(), appCustomizationBean));
    }

    private void initRecyclerView(View view) {
        postCodeList = (RecyclerView) view.findViewById(R.id.delivery_areas_list);
        postCodeList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The click listener is attached once per holder but reads the bound item at click time,
        // so a recycled row reports the postcode it currently shows.
        final ItemType<DeliveryAreasListItemBinding> itemType = new ItemType<DeliveryAreasListItemBinding>(R.layout.delivery_areas_list_item) {
            @Override
            public void onCreate(final Holder<DeliveryAreasListItemBinding> holder) {
                super.onCreate(holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getBackToPreviousScreen(holder.getBinding().getItem());
                    }
                });
            }
        };
        postCodeList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The keyboard is hidden on scroll only when there are rows to scroll through.
                if (!postCodes.isEmpty()) {
                    Util.hideKeyboard(getActivity(), inputText);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        postCodeList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The handler returns the same itemType for every item, so every row gets the click
        // listener above. BR.item is the binding variable that receives each postcode string.
        new LastAdapter(postCodes, BR.item)
                .handler(new TypeHandler() {
                    @Override
                    public BaseType getItemType(Object item, int position) {
                        return itemType;
                    }
                })
                .map(String.class, R.layout.delivery_areas_list_item)
                .into(postCodeList);
    }

    private void initSearchField(View view) {
        clearPostCode = (ImageButton) view.findViewById(R.id.deliavery_areas_clear_postcode_button);

        inputText = (EditText) view.findViewById(R.id.delivery_areas_postcode);
        inputText.setTypeface(IWaiterFonts.get(getActivity()).getRobotoRegular());
        inputText.setHint(DeliveryUtils.getHint(getApplication().getRestaurantList().get(0)));

        clearPostCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which then shows the history without
                // a server request.
                if (inputText != null) {
                    inputText.setText("");
                }
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit shows the spinner and empties the list first. A result, the history,
                // or nothing refills it later.
                progressBar.setVisibility(View.VISIBLE);
                postCodes.clear();
                dataBinding.setVariable(BR.isPostcodeEmpty, s.toString().isEmpty());
                if (!s.toString().isEmpty()) {
                    // The previous pipeline is stopped before a new one is built, so stale
                    // listeners do not pile up on the field.
                    if (searchSubscription != null) {
                        searchSubscription.unsubscribe();
                    }
                    // findZipCodes blocks on a network call, which is why
                    // observeOn(Schedulers.io()) comes before it. The 350 ms debounce means quick
                    // typing sends one request for the latest text. Results move back to the main
                    // thread before views are touched.
                    searchSubscription = RxSearch.fromSearchView(inputText)
                            .observeOn(Schedulers.io())
                            .debounce(350, TimeUnit.MILLISECONDS)
                            .switchMap(new Func1<String, Observable<List<String>>>() {
                                @Override
                                public Observable<List<String>> call(String p) {
                                    // Observable.just evaluates findZipCodes immediately inside
                                    // call, on the io thread.
                                    return Observable.just(findZipCodes(p, countryId));
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<String>>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.d("ERROR", "onError: ");
                                }

                                @Override
                                public void onNext(List<String> codes) {
                                    progressBar.setVisibility(View.GONE);
                                    // An empty result, including a network failure because
                                    // findZipCodes then returns an empty list, falls back to the
                                    // history. The toast appears only when the text is at least 4
                                    // characters: "12" shows no toast, "1234" does. s is the
                                    // field's Editable, so its current content is checked, not the
                                    // query that was searched.
                                    if (codes.isEmpty()) {
                                        addPostCodesHistory();
                                        if (!s.toString().isEmpty() && s.length() >= 4) {
                                            Toast error = Toast.makeText(getActivity(), R.string.delivery_areas_no_results_found_error, Toast.LENGTH_SHORT);
                                            error.setGravity(Gravity.CENTER, 0, 0);
                                            error.show();
                                        }
                                    } else {
                                        // Cleared again so the results replace whatever the list
                                        // held when they arrived.
                                        postCodes.clear();
                                        postCodes.addAll(codes);
                                    }
                                }
                            });
                } else {
                    // Empty input needs no request, so the history is shown directly and the
                    // spinner is hidden.
                    addPostCodesHistory();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        String value = getApplication().getDeliveryAreasPostCode();
        // setText fires afterTextChanged. A restored postcode therefore starts a search at once,
        // and an empty value shows the history. The selection then puts the cursor at the end of
        // the text.
        inputText.setText(TextUtils.isEmpty(value) ? "" : value);
        inputText.setSelection(inputText.getText().length());

        Util.showKeyboardAndFocusOnView(getActivity(), inputText);
    }

    private void addPostCodesHistory() {
        postCodes.clear();
        postCodes.addAll(postCodesHistory);
    }

    /**
     * Returns the response body when present. Otherwise, and on IOException, it returns an empty
     * list, so callers never receive null.
     */
    private List<String> findZipCodes(String query, String countryId) {
        List<String> zipCodes = new ArrayList<>();
        try {
            Response<ArrayList<String>> response = NetworkService.getInstance(getContext()).getZipCodes(query, countryId).execute();
            if (response.body() != null) {
                zipCodes = response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return zipCodes;
    }

    private void getBackToPreviousScreen(String value) {
        Util.hideKeyboard(getActivity(), inputText);
        // The history helper is called on every exit, including back presses where value is null.
        DeliveryHistoryHelper.savePostcodes(getActivity(), postCodesHistory, value);
        // A null value, as passed on back press, leaves the previously stored postcode unchanged.
        if (value != null) {
            getApplication().setDeliveryAreasPostCode(value);
        }
        getMainActivity().selectFragment(getMainActivity().getRealPreviousFragmentId());
    }

    @Override
    public void onBackButtonPressed() {
        // Back leaves without choosing, so null is passed and only the save-history and navigation
        // steps take effect.
        getBackToPreviousScreen(null);
    }
}
