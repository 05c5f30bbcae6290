package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.otto.BusProvider;

/**
 * A fragment that displays the search text box and posts the entered
 * text on the bus as a {@link AbsSearchList_F.SearchTextAvailable} event.
 * <p/>
 * Use the {@link Search_Bar_F#getInstance(String)} factory method to
 * create the fragment.
 * </p>
 *
 */
public class Search_Bar_F extends Azimov_F {

	/** String EXTRA_SEARCH_HINT */
	public static String EXTRA_SEARCH_HINT = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_HINT";
	/** Boolean EXTRA_SEARCH_ON_TEXT_CHANGE */
	public static final String EXTRA_SEARCH_ON_TEXT_CHANGE = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE";

	/** @var current text */
	public static String mText = "";
	
	/** @var text size when hint */
    private final int mHintTextSize = 15;

    /** @var text size when not in default */
    private final int mRealTextSize = 18;

	/** @var search edit */
	public EditText mSearchEdit;

	/** @var search hint */
	private String mSearchHint = "";
	
	/** @var has shown keyboard */
    private boolean mHasShownKeyboard;
    
    /** @var should automatically do the search on text change */
    private boolean mSearchOnTextChange = true;
    
    /** @var handler type for text was recently changed */
    private static final int MESSAGE_TEXT_CHANGED = 0;

    /** @var delay before the auto complete callback happens, in ms */
    private static final int AUTOCOMPLETE_DELAY_MS = 300;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of Search_Bar_F.
     */
    public static Search_Bar_F getInstance(String sub_title) {

        // The hint goes into the arguments. EXTRA_SEARCH_ON_TEXT_CHANGE is not set, so instances
        // made here keep live searching on.
        Search_Bar_F fragment = new Search_Bar_F();
        Bundle args = new Bundle();
        args.putString(EXTRA_SEARCH_HINT, sub_title);
        fragment.setArguments(args);
        return fragment;
        
    }

    /**
     * Default constructor
     */
    public Search_Bar_F() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        // Arguments can be null when the default constructor is used without setArguments, so
        // every read is guarded and the field defaults stay.
        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_SEARCH_ON_TEXT_CHANGE))
        	mSearchOnTextChange = args.getBoolean(EXTRA_SEARCH_ON_TEXT_CHANGE);
        if (args != null && args.containsKey(EXTRA_SEARCH_HINT))
        	mSearchHint = args.getString(EXTRA_SEARCH_HINT);      
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchbar, container, false);
    }
    
    @Override
    protected void initDataset(Bundle savedInstanceState) {

    	// load the search text too
    	mSearchEdit = (EditText) getView().findViewById(R.id.search_edit);
    	// The box starts at the hint size (15sp) and grows to 18sp only once text is typed.
    	mSearchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, mHintTextSize);
    	mSearchEdit.setHint(mSearchHint);
        if (mSearchOnTextChange) {

    		mSearchEdit.addTextChangedListener(new TextWatcher() {

    			public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Empty text shows the hint again, so the smaller hint size comes back.
                    if (s.length() == 0) { // we are default
                        mSearchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, mHintTextSize);
                    } else { // we are type text in
                        mSearchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, mRealTextSize);
                    }

                    // Each change reschedules the post, so nothing is posted while typing
                    // continues.
                    sendTextToHandler();
    			}
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    			public void afterTextChanged(Editable s) {}

    		});

        }

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    		@Override
    		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

    			boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(Search_Bar_F.this.getView().getWindowToken(), 0);

                    // With live search on, the watcher has already scheduled this text, so sending
                    // it here would post it twice. With it off, the search key is the only
                    // trigger.
                    if (!mSearchOnTextChange) {
                        sendTextToHandler();
                    }

                    // Returning true consumes the search action; other actions fall through to the
                    // default handling.
                    handled = true;

                }
                return handled;
    		}
    	});

        // clear button
        ImageButton search_clear = (ImageButton) getView().findViewById(R.id.search_clear);
        search_clear.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// When the watcher is registered, clearing goes through it: the size resets to
    			// 15sp and an empty text is posted after the delay.
    			mSearchEdit.setText("");
    		}
    	});

        // make sure the keyboard shows up
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

	/**
     * Handler that posts the recent text on the bus
     **/
	private Handler mHandler = new Handler() { 

        @Override
        public void handleMessage(Message msg) {

        	final FragmentActivity act = getActivity();
    		// A delayed message can arrive after the fragment is detached or the activity is
    		// closing, so it is dropped then.
    		if (act == null || act.isFinishing()) return;
        	
            switch (msg.what) {
                case MESSAGE_TEXT_CHANGED:
                	// mText is static, so every instance shares the last posted text until
                	// onDestroyView resets it.
                	mText = (String) msg.obj;
 	                BusProvider.getInstance().post(new AbsSearchList_F.SearchTextAvailable(mText));
                    break;
            }
        }
    };

	/** 
	 * Send the text to the handler 
	 **/
	private void sendTextToHandler() {

		// The text is captured now, not when the message is delivered.
		final String newText = mSearchEdit.getText().toString();
		// Removing the pending message debounces input. Typing "a", "ab", "abc" within 300 ms
		// posts only "abc", once, 300 ms after the last key.
		mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        Message msg = Message.obtain(mHandler, MESSAGE_TEXT_CHANGED, newText);
        mHandler.sendMessageDelayed(msg, AUTOCOMPLETE_DELAY_MS);

	}
    
    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested only on the first resume, so coming back to the screen does not grab
        // focus again.
        if (!mHasShownKeyboard) {
            mHasShownKeyboard = true;
            mSearchEdit.requestFocus();
        }

    }

	@Override
	public void onDestroyView() {
		// reset
		mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
		mText = "";
		// The shared text is cleared before teardown so the next search bar starts from an empty
		// string.
		super.onDestroyView();
	}

}
