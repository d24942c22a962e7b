/*
 * Shows the phone's contacts in an indexable list, with a search box whose padding animates as
 * search opens, grows while text is typed and shrinks on cancel. It also has three toggle tabs
 * (all, local, international) that choose which PhoneUtil list feeds the adapter. onViewCreated
 * binds the widgets once and loads contacts, then either shows a permission prompt or runs
 * updateInterface and init. init installs every listener and calls initList, which builds a new
 * adapter from the chosen list and reapplies the typed filter and any saved shown map. The int
 * state field links the search handlers, and tapping a contact hands it to the call-modes screen.
 */
package com.syvorix.testbuild.frag;

import android.Manifest;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNSplashActivity;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.adapters.FNContactAdapter;
import com.syvorix.testbuild.custom.FNIndexableListView;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsFragment extends BaseFrag {
	/**
	 * Request code that onRequestPermissionsResult checks before acting on a permission result.
	 */
	private static final int MY_PERMISSIONS_REQUEST = 100;
	private FNIndexableListView tmpContacts;
	private FNContactAdapter tmpContactsAdapter;
	private ContactItem selectedContact;
	private View search;
	private View searchContainer;
	private EditText searchEditText;
	/**
	 * Search state shared by the cancel button, the field's touch listener and the text watcher. A
	 * touch moves it from 2 to 0, typing moves it from 0 to 1, clearing the text moves it from 1
	 * to 0, and cancel sets it back to 2. It starts at 2, so the first touch opens the search.
	 */
	private int state = 2; // 0 - top, plain, 1 - top, closer, 2 - bottom
	private ToggleButton tbAll, tbLocal, tbInational;
	private Spinner contactSwitcher;
	/**
	 * Permission prompt panel, shown when READ_CONTACTS is missing and hidden again once the
	 * permission is granted.
	 */
	public View notAllowed; 
	/**
	 * True only when the general property "smartContacts" equals "1". When false, the tab buttons
	 * are hidden and initList always uses the full contact list.
	 */
	private boolean smartContacts;

	/**
	 * Copy of the adapter's shown map, taken on cancel. The next initList uses it once and then
	 * clears it.
	 */
	private HashMap<Integer, Boolean> saveState;
	/**
	 * Tab index used by initList's switch: 0 is all, 1 is local, 2 is international. The default
	 * of 2 matches init, which starts with the international button checked.
	 */
	private int selectedTab = 2;
	private ImageView searchIcon;
	private View searchLayout;
	private View vBtnCancel;
	private View contactSearchHint;
	private View stubView;
	/**
	 * Holds the instance most recently created by newInstance.
	 */
	private static ContactsFragment fragment;
	
	public static ContactsFragment newInstance() {
		fragment = new ContactsFragment();
		
		return fragment;
	}

	public ContactsFragment() {
		
	}

	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	/**
	 * Inflated layout kept across onCreateView calls, so a recreated view returns the same widgets
	 * that already have their listeners.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        Logger.d(this, " onCreateView");
        if (view == null) {
    		view = layoutinflater.inflate(R.layout.fragment_contacts, viewgroup, false);
        }
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        Logger.d(this, " on view created " + savedInstanceState);
        // If the list is already bound, the cached view was reused, so this returns early and
        // avoids registering listeners twice or rebuilding the list.
        if (tmpContacts != null) {
        	return;
        }
        
        if (tmpContactsAdapter == null) {
        	tmpContacts = (FNIndexableListView) view.findViewById(R.id.contact_list);
        	tmpContacts.setFastScrollEnabled(true);
        }
        
        searchEditText = (EditText)view.findViewById(R.id.search_edit);
        search = view.findViewById(R.id.searchBtn);
        vBtnCancel = view.findViewById(R.id.cancel_btn);
        searchContainer = view.findViewById(R.id.searchContainer);
 
        searchContainer.setVisibility(View.GONE);
        searchContainer.setBackgroundColor(FNskin.defaultBGColor);
        ((FNTabActivity)getActivity()).contactsFragment = this;
        tbLocal = (ToggleButton)view.findViewById(R.id.localContacts);
        tbInational = (ToggleButton) view.findViewById(R.id.internationalContacts);
        tbAll = (ToggleButton)view.findViewById(R.id.allContacts);
        contactSearchHint = view.findViewById(R.id.contactSearchHint);
        
        searchIcon = (ImageView)view.findViewById(R.id.search_icon);
        // Black icon marks the closed search. The touch handler turns it white and cancel turns it
        // black again.
        searchIcon.getDrawable().setColorFilter(Color.BLACK, Mode.SRC_IN);
        searchLayout = view.findViewById(R.id.search_layout);
        
        notAllowed = view.findViewById(R.id.notAllowed);
        smartContacts = DBController.getInstance().getGeneralProperty("smartContacts").equals("1");
        stubView = view.findViewById(R.id.stubView);

        PhoneUtil.fetchContacts(getActivity(), false);
        
        if (!smartContacts) view.findViewById(R.id.btnContainer).setVisibility(View.GONE);
        
        // On API 23 and above without READ_CONTACTS, the prompt is shown and the list is not built
        // until a permission result arrives. Below API 23 the branch is skipped and the code goes
        // straight to updateInterface and init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        	notAllowed.setVisibility(View.VISIBLE);
        	view.findViewById(R.id.allowContacts).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_CONTACTS} , 105);
					
				}
			});
        	View allowed = view.findViewById(R.id.allowContacts);
        	allowed.setBackground(new ColorDrawable(FNskin.defaultBGColor));
        	
        	// Gives press feedback: light gray on down and the skin color on up. It returns false,
        	// so the click listener above still receives the click.
        	allowed.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackground(new ColorDrawable(Color.LTGRAY));
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackground(new ColorDrawable(FNskin.defaultBGColor));
					}
										
					return false;
				}
			});
        	
        } else {
        	
			view.findViewById(R.id.notAllowed).setVisibility(View.GONE);
			// updateInterface runs before init, and both depend on the widgets found above. init
			// then installs the listeners and fills the list.
			updateInterface();
			init();
        }

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Init user interface for current activity.
	 */
	public void init() {
		// With no contact list loaded yet, the splash screen is restarted and this activity
		// finishes before any view is touched.
		if (PhoneUtil.gContactList == null) {
			startActivity(new Intent(getActivity(), FNSplashActivity.class));
            getActivity().finish();
            return; // Don't display anything
		}
		// An empty click listener makes the search layout clickable, so it takes taps that would
		// otherwise fall through to views behind it.
		searchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		vBtnCancel.setVisibility(View.INVISIBLE);
		vBtnCancel.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View view) {
	    		// The dimensions are read as float, so dividing by 1.3f happens in float before
	    		// truncation. For example, a contactSearch of 52px gives 40, and closing from
	    		// state 0 animates the top padding from 40 to 0.
	    		float contactSearch =  getResources().getDimensionPixelSize(R.dimen.contactSearch);
	    		float searchHeight = getResources().getDimensionPixelSize(R.dimen.searchHeight);
				
	            searchEditText.setBackgroundResource(R.drawable.edittext_empty_gb);
	            searchEditText.setPadding(getResources().getDimensionPixelSize(R.dimen.searchPadding), 0, getResources().getDimensionPixelSize(R.dimen.searchPadding), 0);
	            
				searchIcon.getDrawable().setColorFilter(Color.BLACK, Mode.SRC_IN);
				contactSearchHint.setVisibility(View.GONE);
					
				// When the search is already closed, only the background and icon are reset.
				// valueAnime is assigned only for states 0 and 1, so this return comes before it
				// is used.
				if (state == 2) return;
				ValueAnimator valueAnime = null;
				if (state == 0) {
					valueAnime = ValueAnimator.ofInt((int) (contactSearch / 1.3f), 0);
				}
				else if (state == 1) {
					valueAnime = ValueAnimator.ofInt((int) (searchHeight / 1.3f), 0);
				}
				vBtnCancel.setVisibility(View.INVISIBLE);
				// state is set to 2 before stopSearch clears the text, so the text watcher returns
				// at once instead of animating or filtering.
				state = 2;
	            stopSearch();
	            
	            // The shown map is saved before initList replaces the adapter, and the new adapter
	            // receives a copy of it. The field is now empty, so the rebuilt list is
	            // unfiltered.
	            saveState = (HashMap<Integer, Boolean>)tmpContactsAdapter.shown.clone();
	            initList();
	            
		        // Fades the background from the skin color to searchBack over 500ms, the reverse
		        // of the fade in the touch handler.
		        ObjectAnimator objectanimator = ObjectAnimator.ofObject(searchLayout, "backgroundColor", new ArgbEvaluator(), FNskin.defaultBGColor, getContext().getResources().getColor(R.color.searchBack));
	            objectanimator.setDuration(500);
	            objectanimator.start();
	             
	            valueAnime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            	@Override
	            	public void onAnimationUpdate(final ValueAnimator valueAnimator) {
	            		// Top padding is the animated value and bottom padding is a third of it by
	            		// integer division, so 40 gives a bottom of 13.
	            		searchLayout.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, ((Integer) valueAnimator.getAnimatedValue()) / 3);
	            	}
	            });
	            valueAnime.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
		
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
		
					}
				});
	            
	            valueAnime.setDuration(100);
	            valueAnime.start();
		
			}
		});
		

        searchEditText.setOnTouchListener(new OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // The handler acts only while the search is closed. Returning false in every case
			    // lets the EditText handle the touch normally for focus and cursor placement.
			    if (state == 0 || state == 1) {
			    	return false;
			    }
				searchIcon.getDrawable().setColorFilter(Color.WHITE, Mode.SRC_IN);

	            searchEditText.setBackgroundResource(R.drawable.edittext_gb);
	            searchEditText.setPadding(getResources().getDimensionPixelSize(R.dimen.searchPadding), 0, getResources().getDimensionPixelSize(R.dimen.searchPadding), 0);

	            state = 0;

	            ObjectAnimator objectanimator = ObjectAnimator.ofObject(searchLayout, "backgroundColor", new ArgbEvaluator(), getContext().getResources().getColor(R.color.searchBack), FNskin.defaultBGColor);
	            objectanimator.setDuration(500);
	            objectanimator.start();

	            // Opens to contactSearch / 1.3, the same start value that cancel uses when it
	            // closes from state 0.
	            ValueAnimator anime0 = ValueAnimator.ofInt(0, (int) (getResources().getDimensionPixelSize(R.dimen.contactSearch) / 1.3f));
	            anime0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            	@Override
	            	public void onAnimationUpdate(final ValueAnimator valueAnimator) {
	            		searchLayout.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, ((Integer) valueAnimator.getAnimatedValue()) / 3);
	            	}
	            });
	            anime0.setDuration(100);
	            anime0.start();
	            
	            // Clears the adapter's filter so opening the search shows the full list.
	            tmpContactsAdapter.toFilter = "";
          	  	tmpContactsAdapter.getFilter().filter("");
	            searchEditText.setCursorVisible(true);
	            vBtnCancel.setVisibility(View.VISIBLE);
	            contactSearchHint.setVisibility(View.VISIBLE);
			    return false;
			}

			
		});
        
        searchEditText.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(final CharSequence text, int start, int before, int count) {
				// Text changes are ignored while the search is closed, including the clear done by
				// stopSearch.
				if (state == 2) return;
				ValueAnimator anime = null;

	    		float contactSearch =  getResources().getDimensionPixelSize(R.dimen.contactSearch);
	    		float searchHeight = getResources().getDimensionPixelSize(R.dimen.searchHeight);
	    		
				// The first non-empty text in state 0 grows the padding from contactSearch / 1.3
				// to searchHeight / 1.3 and moves to state 1. Filtering waits for the animation to
				// end. Typing "a" animates first and then filters on "a"; later letters in state 1
				// create no animation and filter immediately.
				if (text.length() > 0 && state != 1) {
                    anime = ValueAnimator.ofInt((int) (contactSearch / 1.3f), (int)(searchHeight / 1.3f));
                	state = 1;
                	stubView.setVisibility(View.INVISIBLE);
                	anime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		            	@Override
		            	public void onAnimationUpdate(final ValueAnimator valueAnimator) {
		            		searchLayout.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, ((Integer) valueAnimator.getAnimatedValue()) / 3);
		            	}
		            });
		            contactSearchHint.setVisibility(View.VISIBLE);
					
				} else if (state == 1 && text.length() == 0) {
					contactSearchHint.setVisibility(View.VISIBLE);
                    anime = ValueAnimator.ofInt((int) (searchHeight), (int)(contactSearch));
                    anime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		            	@Override
		            	public void onAnimationUpdate(final ValueAnimator valueAnimator) {
		            		searchLayout.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, ((Integer) valueAnimator.getAnimatedValue()) / 3);
		            	}
		            });
		            state = 0;
				}

				if (anime != null) {
					anime.addListener(new AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animation) {
			
						}
						
						@Override
						public void onAnimationEnd(Animator animation) {
		            		if (tmpContactsAdapter != null) {
		            			// Filters on the text captured when the change happened. The null
		            			// check covers the adapter not existing yet.
		            			tmpContactsAdapter.toFilter = text.toString();
		            			tmpContactsAdapter.getFilter().filter(text);
		            		}
						}
						
						@Override
						public void onAnimationCancel(Animator animation) {
			
						}
						
					});
	    	            anime.setDuration(100);
	    	            anime.start();
				} else {
            		// No state change happened, so the new text is filtered right away.
            		if (tmpContactsAdapter != null) {
            			tmpContactsAdapter.toFilter = text.toString();
            			tmpContactsAdapter.getFilter().filter(text);
            		}
            		
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
		tmpContacts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is looked up in the adapter the list displays. A contact
				// whose name equals the "unknown" string is ignored.
				selectedContact = ((ContactItem) tmpContactsAdapter.getItem(position));

				if (selectedContact.getName().equals(getString(R.string.unknown))) return;
				
				// Sets the CallModesFragment flag before giving it the contact and asking the tab
				// activity to show call modes.
				CallModesFragment.isNeedDsd = true;

				getCallModesFragment().setSelectedContact(selectedContact);

				((FNTabActivity)getActivity()).showCallModes(true);
				
				
				// Hides the keyboard, but only when some view in the activity has focus.
				View focused = getActivity().getCurrentFocus();
				if (focused != null) {  
					InputMethodManager inputMethodManager = 
							(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
				}
			}
		});
		
		tmpContacts.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (tmpContactsAdapter != null) {
					// Stores the list's current first and last visible positions in the adapter on
					// every scroll.
					tmpContactsAdapter.visibleStart = tmpContacts.getFirstVisiblePosition();
					tmpContactsAdapter.visibleEnd = tmpContacts.getLastVisiblePosition();
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        Animation slide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
		        // When the container is hidden, it slides in, takes focus and asks for the
		        // keyboard. Otherwise stopSearch clears the field and hides the keyboard.
		        if(searchContainer.getVisibility() == View.GONE)  {
		        	searchContainer.setVisibility(View.VISIBLE);
		        	searchContainer.setAnimation(slide);
		        	searchEditText.requestFocus();
		            if (searchEditText != null) {  
		                InputMethodManager inputMethodManager = 
		                		(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);    
		                inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);  
		            }	        
		        } else {
		            stopSearch();
		        }
			}
		});
		
		
		tbLocal.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// The local button disables itself and enables the other two, so only the
				// unselected tabs can be clicked. It is checked just before the test, so the
				// colors always mark local as selected.
				tbLocal.setEnabled(false);
				tbAll.setEnabled(true);
				tbInational.setEnabled(true);
				
				tbLocal.setChecked(true);
				
				if (tbLocal.isChecked()) {
					tbLocal.setTextColor(FNskin.defaultTextColor);
					tbInational.setTextColor(0xFF000000);
					tbInational.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tabUnchecked));
					tbLocal.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultColor));
				} else {
					tbLocal.setTextColor(0xFF000000);
					tbInational.setTextColor(FNskin.defaultTextColor);
					tbInational.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultColor));
					tbLocal.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tabUnchecked));
				}
				
				// When local is already the tab, this returns before rebuilding; otherwise
				// international is unchecked and the list is rebuilt from the local contacts.
				if (selectedTab == 1)
					return;
				
				tbInational.setChecked(false);
				selectedTab = 1;
				initList();
			}
		});

		tbAll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// ToggleButton flips its checked state before this listener runs. After a click on
				// an unchecked button, isChecked is true, so the other two buttons become
				// unchecked. Colors are not changed here.
				tbAll.setEnabled(false);
				tbInational.setEnabled(true);
				tbLocal.setEnabled(true);
				
				if (selectedTab == 0)
					return;
				selectedTab = 0;		
				tbInational.setChecked(!tbAll.isChecked());
				tbLocal.setChecked(!tbAll.isChecked());
				
				initList();
			}
			
		});
		tbInational.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				// Mirrors the local handler for international: the colors mark international as
				// selected, and the list is rebuilt only when the tab was not already 2.
				tbInational.setEnabled(false);
				tbAll.setEnabled(true);
				tbLocal.setEnabled(true);
				
				tbInational.setChecked(true);
				
				if (tbInational.isChecked()) {
					tbLocal.setTextColor(0xFF000000);
					tbInational.setTextColor(FNskin.defaultTextColor);
					tbInational.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultColor));
					tbLocal.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tabUnchecked));
				} else {
					tbLocal.setTextColor(FNskin.defaultTextColor);
					tbInational.setTextColor(0xFF000000);
					tbInational.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tabUnchecked));
					tbLocal.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultColor));
				}
				if (selectedTab == 2)
					return;
				selectedTab = 2;
				tbLocal.setChecked(false);
				
				initList();
			}
		});
		
		
		
		// Initial selection is international, checked and disabled, matching selectedTab = 2 just
		// below.
		tbLocal.setChecked(false);
		tbLocal.setEnabled(true);
		tbAll.setChecked(false);
		tbAll.setEnabled(true);
		
		tbInational.setEnabled(false);
		tbInational.setChecked(true);
		tbInational.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.defaultColor));
		tbLocal.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tabUnchecked));
		
		selectedTab = 2;
		
		initList();
		
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	

    /**
     * Copies the chosen global list into a new ArrayList and builds a new adapter on every call.
     * The switch has no default, so a tab value outside 0 to 2 gives an empty list.
     */
    public void initList() {
    	ArrayList<ContactItem> contactList = new ArrayList<ContactItem>();
    	
    	if (smartContacts) {
	    	
	    	switch (selectedTab) {
			case 0:
				contactList.addAll(PhoneUtil.gContactList);
				break;
			case 1:
				contactList.addAll(PhoneUtil.gContactsLocal);
				break;
			case 2:
				contactList.addAll(PhoneUtil.gContactsInter);
				break;
			}
    	} else {
    		contactList.addAll(PhoneUtil.gContactList);
    		stubView.setVisibility(View.GONE);
    	}
        
        tmpContactsAdapter = new FNContactAdapter(getActivity(), contactList, false);
        // A saved shown map is applied once, as a copy, and then dropped, so later rebuilds start
        // without it.
        if (saveState != null) {
            tmpContactsAdapter.shown = (HashMap<Integer, Boolean>) saveState.clone();
        	saveState = null;
        }
        
        // Reapplies any text already in the field, so switching tabs during a search keeps the
        // list filtered.
        if (!searchEditText.getText().toString().isEmpty()) {
      		  tmpContactsAdapter.toFilter = searchEditText.getText().toString();
      		  tmpContactsAdapter.getFilter().filter(searchEditText.getText().toString());
      	}
        
        tmpContacts.setAdapter(tmpContactsAdapter);
    }

	/**
	 * Clears the field and hides the cursor and keyboard. Any exception is printed rather than
	 * thrown; for example, getActivity returns null once the fragment is detached.
	 */
	public void stopSearch() {
		try {
		    searchEditText.setText("");
		    searchEditText.setCursorVisible(false);
		    View focused = getActivity().getCurrentFocus();
            if (focused != null) {  
                InputMethodManager inputMethodManager = 
                		(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);    
                inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }	
            
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	/**
	 * Reapplies the skin colors to the checked tabs and backgrounds and refreshes the list. Each
	 * block has its own catch, so a failure while refreshing the list does not skip tinting
	 * btnContainer. When it runs before init, the adapter can still be null and is checked for it.
	 */
	@Override
	public void updateInterface() {
		if (tbInational.isChecked())
			tbInational.setTextColor(FNskin.defaultTextColor);
		
		if (tbLocal.isChecked())
			tbLocal.setTextColor(FNskin.defaultTextColor);
		
		searchContainer.setBackgroundColor(FNskin.defaultBGColor);
		try {
			if (tmpContactsAdapter != null) {
				tmpContactsAdapter.notifyDataSetChanged();
			} 
			tmpContacts.invalidateViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			view.findViewById(R.id.btnContainer).getBackground().setColorFilter(FNskin.defaultBGColor, Mode.SRC_IN);
		} catch (Exception e) {
			e.printStackTrace();

		}
		
	}    
	
    /**
     * Acts only on MY_PERMISSIONS_REQUEST. On a grant it hides the prompt, reloads the contacts
     * and then runs updateInterface and init, in the same order as onViewCreated. On a denial
     * where no rationale should be shown, it shows a toast and opens the permission settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	notAllowed.setVisibility(View.GONE);
                	PhoneUtil.fetchContacts(getActivity());
                	updateInterface();
                	init();

                } else {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        // user denied flagging NEVER ASK AGAIN
                    	Toast.makeText(getActivity(), "Please grant the permission for contacts.", Toast.LENGTH_SHORT).show();
                    	Const.openPermissionSettings(getActivity());
                    }
                
                }
                return;
            }

        }

    }

	/**
	 * Redraws the current adapter and list without rebuilding them. Before init has created the
	 * adapter, the resulting exception is caught and printed.
	 */
	public void updateList() {
		try {
		    tmpContactsAdapter.notifyDataSetChanged();
		    tmpContacts.invalidateViews();
		} catch (Exception e) {
		    e.printStackTrace();
	    }
	}

};
