/*
 * Lets the user edit, add, delete and reorder the contacts of one contact list, one contact at a
 * time, keeping the shared TemporaryData.listContacts and the database in step. onCreate picks the
 * list from saved state or from a preference chosen by the caller, loads its contacts, and shows
 * one; a list is never left empty, because a blank contact is inserted when none exist. Typing in
 * the fields, moving the order or picking an image switches the screen into edit mode (update and
 * cancel shown, navigation hidden) through onInformationChanged. updateContactDetails then saves
 * the contact and renumbers its neighbours, while updateControlsInformation reloads the form and
 * returns to browse mode. Throughout, a contact's position in listContacts is kept equal to its
 * stored order.
 */
package com.solrerel.mobilepremium.app.contactlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.ContactImageActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.functionclasses.ImageOperations;
import com.solrerel.mobilepremium.utils.AppUtility;
import com.solrerel.mobilepremium.utils.PrefManager;

public class AdminModeActivity extends Activity implements View.OnClickListener
{
	String TAG = "AdminModeActivity";
	final Context c = this;
	
	SharedPreferences sp;
	
	ImageButton exitButton;
	ImageButton more_features;
	
	Button currentContactList;
	Button addNewContact;
	Button deleteContact;
	
	ImageView moveLeft;
	ImageView moveRight;
	
	Button nextContact;
	Button previousContact;
	
	ImageButton imgContact;
	EditText contact_name;
	EditText contact_phone;
	TextView orderNumber;
	
	Button update, cancel;
	
	int scaleIm = 0;
	PrefManager pm;
	
	Dialog d1 = null;
	
	ImageOperations io;
	
	ListObject currentListObject;
	/**
	 * Position of the shown contact in TemporaryData.listContacts; by the order invariant it also
	 * equals that contact's saved order.
	 */
	int currentContactIndex;
	int currentListIndex;
	/**
	 * Order value being edited for the shown contact, 0-based; the screen shows it plus one, and
	 * move left/right change it before it is saved.
	 */
	int orderCurrentContact;
	/**
	 * Request code matched in onActivityResult to recognise the image picker's reply.
	 */
	static int RETRIEVE_N_SET_IMAGE_CODE = 1; 
	
	/**
	 * Last saved state of the shown contact, compared against the form by detectChangesInContact;
	 * it must be non-null before any navigation click.
	 */
	ContactObject currentContactObject;
	
	boolean imgButtonFlag = false; 
	/**
	 * Photo URI picked but not yet saved; it differs from imageURI only while an image change is
	 * pending.
	 */
	String updatedImageURI = "";
	String imageURI = "";
	
	ViewGroup add_remove_layout, update_buttons, nav_buttons;
	
	TextView add_guide, move_guide, list_size;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.v(TAG, "In onCreate Method");
		
		pm = new PrefManager(getApplicationContext());
		
		io = new ImageOperations(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactlist_admin_mode);
		
		initializeControls();
		
		Bundle extras = getIntent().getExtras();
		
		// Tells which screen opened this one, so the right preference is used to choose the list.
		int activity = extras.getInt(AppUtility.SOURCE_ACTIVITY);
		
		// Stays true only on a fresh start; a restored instance keeps the form text it saved
		// instead of reloading the contact from the list.
		boolean flag = true;
		
		if(savedInstanceState != null)
		{
			Log.v(TAG, "Restoring data");
			
			TemporaryData.listContacts = savedInstanceState.getParcelableArrayList(AppUtility.SAVED_CONTACT_LIST);
			TemporaryData.listContactList = savedInstanceState.getParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST);
			
			currentContactIndex = savedInstanceState.getInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX);
			currentListIndex = savedInstanceState.getInt(AppUtility.SAVED_CURRENT_LIST_INDEX);
			orderCurrentContact = savedInstanceState.getInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT);
			// Restored order is shown 1-based, so an order of 0 appears as "1".
			orderNumber.setText(""+(orderCurrentContact + 1));
			
			contact_name.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NAME));
			contact_phone.setText(savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER));
			imageURI = savedInstanceState.getString(AppUtility.SAVED_FILLED_IMAGE_URI);
			updatedImageURI = savedInstanceState.getString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI);
			
			io.fillContactImage(updatedImageURI, imgContact, getApplicationContext());
			
			Log.v(TAG, "Current Contact Index" + currentContactIndex);
			Log.v(TAG, "Current List Index" + currentListIndex);
			Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
			Log.v(TAG, "Contact Name " + savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NAME) );
			Log.v(TAG, "");
			Log.v(TAG, "Contact Number " + savedInstanceState.getString(AppUtility.SAVED_FILLED_CONTACT_NUMBER) );
			
			// The contact object is rebuilt from the restored list and index rather than kept
			// separately.
			currentListObject = TemporaryData.listContactList.get(currentListIndex);
			
			if(TemporaryData.listContacts.size() > 0)
				currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
			
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
			
			// Skips updateControlsInformation below, which would overwrite the restored, possibly
			// unsaved, field values.
			flag = false;
		}
		else if(activity == AppUtility.FIRST_ACTIVITY)
		{
			// Coming from the first screen, the list is the user's default list;
			// getCurrentListIndex falls back to index 0 if that id is not found.
			currentContactIndex = 0;
			currentListIndex  = getCurrentListIndex(pm.getDefaultListLT4());
			
			Log.v(TAG, ""+TemporaryData.listContactList.size());
			
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			// Contacts are loaded from the database for the chosen list's id and replace the
			// shared contact list.
			TemporaryData.listContacts = cto.getAllContactobjects(TemporaryData.listContactList.get(currentListIndex).getId());
			cto.close();
			
			currentListObject = TemporaryData.listContactList.get(currentListIndex);
			
			if(TemporaryData.listContacts.size() > 0)
				currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
			
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
			
			
		}
		else if(activity == AppUtility.LIST_MANAGING_ACTIVITY)
		{
			currentContactIndex = 0;
			// Coming from list management, the list is the one stored under the current-list
			// preference, which the current_contact_list click writes before leaving.
			currentListIndex  = getCurrentListIndex(pm.getCurrentListLT4());
			
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			TemporaryData.listContacts = cto.getAllContactobjects(TemporaryData.listContactList.get(currentListIndex).getId());
			cto.close();
			
			currentListObject = TemporaryData.listContactList.get(currentListIndex);
			
			if(TemporaryData.listContacts.size() > 0)
				currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
			
			String contact_list_name = currentListObject.getName();
			currentContactList.setText(contact_list_name);
		}
		
		if(flag)
		{
			// With contacts present, the first one (index 0) is shown; with none, a blank contact
			// is created so the form always has a row to edit.
			if(TemporaryData.listContacts.size() > 0)
			{
				updateControlsInformation();
			}
			else if(TemporaryData.listContacts.size() == 0)
			{
				insertFirstContactInList();
			}
		}
		
		// Setting field text fires the TextWatchers, which switch to edit mode; this call must
		// come last to return to browse mode.
		onInformationUpdated();
		
		// Shown after the 1-based order number, giving for example "2" next to "/5".
		list_size.setText("/" + String.valueOf(TemporaryData.listContacts.size()));
	}
	
	/**
	 * Creates and stores a blank contact with order 0 and puts it at index 0 of the list. If the
	 * insert returns -1 the form and list are left as they were. The trailing changed/updated pair
	 * ends in browse mode.
	 */
	private void insertFirstContactInList() 
	{
		orderCurrentContact = 0;
		currentContactIndex = 0;
		
		ContactObject co = new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex).getId());
		co.setName("");
		co.setOrder(orderCurrentContact);
		co.setPhone("");
		co.setPhoto("");
		
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);
		cto.close();
		
		if(id != -1)
		{
			contact_name.setText("");
			contact_phone.setText("");
			imageURI = "";
			updatedImageURI = "";
			
			io.fillContactImage("", imgContact, getApplicationContext());
			
			orderNumber.setText("" + (orderCurrentContact + 1));
		
			co.setId(id);
			Log.v(TAG, "New contact's row id "+id);
			TemporaryData.listContacts.add(currentContactIndex, co);
			
			currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
		}
		
		onInformationChanged();
		onInformationUpdated();
	}

	/**
	 * Linear search for a list by id; returns 0 both for a match at index 0 and for no match, so
	 * an unknown id selects the first list.
	 */
	int getCurrentListIndex(long list_id)
	{
		int index = 0;
		
		for(int i = 0; i < TemporaryData.listContactList.size(); i++)
		{
			if(list_id == TemporaryData.listContactList.get(i).getId())
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Same search over contacts by id, with the same fallback to index 0 when the id is absent.
	 */
	int getCurrentContactIndex(long contact_id)
	{
		int index = 0;
		
		for(int i = 0; i < TemporaryData.listContacts.size(); i++)
		{
			if(contact_id == TemporaryData.listContacts.get(i).getId())
			{
				index = i;
				break;
			}
		}
		
		return index;
	}

	void initializeControls()
	{
		currentContactList = (Button)findViewById(R.id.current_contact_list);
		addNewContact = (Button)findViewById(R.id.add_new_contact);
		deleteContact = (Button)findViewById(R.id.delete_contact);
		
		moveLeft = (ImageView)findViewById(R.id.move_left);
		moveRight = (ImageView)findViewById(R.id.move_right);
		
		nextContact = (Button)findViewById(R.id.next_contact);
		previousContact = (Button)findViewById(R.id.previous_contact);
		
		imgContact = (ImageButton)findViewById(R.id.img_contact);
		
		exitButton = (ImageButton)findViewById(R.id.exit_button);
		more_features = (ImageButton)findViewById(R.id.more_features);
		
		contact_name = (EditText)findViewById(R.id.contact_name);
		contact_phone = (EditText)findViewById(R.id.contact_phone);
		orderNumber = (TextView)findViewById(R.id.order_number);
		
		update = (Button)findViewById(R.id.update);
		cancel = (Button)findViewById(R.id.cancel);
		
		move_guide = (TextView)findViewById(R.id.move_guide);
		add_guide = (TextView)findViewById(R.id.add_guide);
		
		add_remove_layout = (ViewGroup)findViewById(R.id.add_remove_layout);
		update_buttons = (ViewGroup)findViewById(R.id.update_buttons);
		nav_buttons = (ViewGroup)findViewById(R.id.nav_buttons);
		
		list_size = (TextView)findViewById(R.id.list_size);

		
		// Every change to the order number, phone or name, including text set by code, calls
		// onInformationChanged, which is how the move buttons and typing reveal the update and
		// cancel buttons.
		orderNumber.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				AdminModeActivity.this.onInformationChanged();
			}
		});
		
		contact_phone.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				AdminModeActivity.this.onInformationChanged();
			}
		});
		
		contact_name.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				AdminModeActivity.this.onInformationChanged();
			}
		});
		
		currentContactList.setOnClickListener(this);
		addNewContact.setOnClickListener(this);
		
		imgContact.setOnClickListener(this);
		deleteContact.setOnClickListener(this);
		
		cancel.setOnClickListener(this);
		update.setOnClickListener(this);
		
		exitButton.setOnClickListener(this);
		more_features.setOnClickListener(this);
		
		moveLeft.setOnClickListener(this);
		moveRight.setOnClickListener(this);
		
		previousContact.setOnClickListener(this);
		nextContact.setOnClickListener(this);
		
	}//close initializeControls()

	@Override
	public void onClick(View v) 
	{
		
		switch(v.getId())
		{
		case R.id.exit_button:
			
			finish();
			
			break;
			
		case R.id.more_features:
			
			Toast.makeText(this, R.string.more_features_in_the_next_version, Toast.LENGTH_SHORT).show();

			break;
			
		case R.id.current_contact_list:
			
			// Stores the list id so the list-managing screen, and onCreate when returning from it,
			// work on the same list.
			pm.setCurrentListLT4(TemporaryData.listContactList.get(currentListIndex).getId());
			
			Intent i = new Intent(this, ListManagingActivity.class);
			startActivity(i);
			
			finish();
			
			break;
			
		case R.id.add_new_contact:
			
			// The premium path needs a non-empty list because insertNewContact places the new row
			// after the shown one.
			if(PrefManager.PREMIUM)
			{
				if(TemporaryData.listContacts.size() > 0)
				{
					insertNewContact();
					list_size.setText("/" + String.valueOf(TemporaryData.listContacts.size()));
					add_guide.setVisibility(View.VISIBLE);
				}
				
			}
			else
			{
				// Lite builds stop at 3 contacts: with 3 already present the toast is shown and
				// nothing is inserted.
				if(TemporaryData.listContacts.size() >= 3)
				{
					Toast.makeText(this, R.string.lite_is_limited, Toast.LENGTH_SHORT).show();
				}
				else
				{
					insertNewContact();
					list_size.setText("/" + String.valueOf(TemporaryData.listContacts.size()));
					add_guide.setVisibility(View.VISIBLE);
				}
			}
			
			break;
			
		case R.id.move_left:
			
			// The order stays within 0..size-1; with 4 contacts at order 3, move right does
			// nothing. The text change puts the screen into edit mode.
			if(orderCurrentContact > 0)
			{
				orderCurrentContact--;
				orderNumber.setText(""+(orderCurrentContact + 1));
			}
			
			break;
			
		case R.id.move_right:
			
			if(orderCurrentContact< (TemporaryData.listContacts.size() - 1))
			{
				orderCurrentContact++;
				orderNumber.setText(""+(orderCurrentContact + 1));
			}
			
			break;
			
		case R.id.previous_contact:
			
			// Navigation is ignored while the form holds unsaved changes; the user must update or
			// cancel first.
			if(!detectChangesInContact())
			{
				if(currentContactIndex > 0)
				{
					Log.v(TAG, "Moving to Previous contact from current Contact index " + currentContactIndex);
					
					currentContactIndex--;
					updateControlsInformation();
				}
			}
			
			break;
			
		case R.id.next_contact:
			
			if(!detectChangesInContact())
			{
				if(currentContactIndex < (TemporaryData.listContacts.size() - 1))
				{
					Log.v(TAG, "Moving to next contact from current Contact index " + currentContactIndex);
					
					currentContactIndex++;
					updateControlsInformation();
				}
			}
			
			break;
			
		case R.id.cancel:
			
			// Cancel discards edits by reloading the form from the stored contact at the current
			// index, including any pending image.
			updateControlsInformation();
			hideMoveButtons();
			
			break;
			
		case R.id.update:
			
			// Saves the form, moving the contact if its order changed, and then leaves reorder
			// mode.
			updateContactDetails();
			
			hideMoveButtons();
			
			break;
			
		case R.id.delete_contact:
			
			// The dialog returns at once, so this count is the one before deletion;
			// updateControlsInformation refreshes it once the user confirms.
			deleteContactDetails();
			list_size.setText("/" + String.valueOf(TemporaryData.listContacts.size()));
			
			break;
			
		case R.id.change_order_layout_pos:
			
			// Reordering needs at least two contacts, otherwise there is no other position to move
			// to.
			if(TemporaryData.listContacts.size() > 1)
			{
				showMoveButtons();
			}
			else
			{
				Toast.makeText(this, R.string.cannot_change_position, Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.img_contact:
			
			AppUtility.SOURCE_ACTIVITY = "";
			Intent intent = new Intent(this, ContactImageActivity.class);
			// The picked image comes back in onActivityResult and stays pending until update is
			// pressed.
			startActivityForResult(intent, RETRIEVE_N_SET_IMAGE_CODE);
			
			imgButtonFlag = true;
			
			Log.d("activity",c.toString());
			
			break;
		}
		
	}//close onClick(View v)
	
	/**
	 * Returns true if the name, phone, order or photo in the form differs from the saved contact.
	 * Checks stop at the first difference found.
	 */
	boolean detectChangesInContact()
	{
		boolean flag = false;
		
		if(!(currentContactObject.getName().equals(contact_name.getText().toString())))
		{
			Log.v(TAG, "contact names is changed");
			flag = true;
		}
		else if(!(currentContactObject.getPhone().equals(contact_phone.getText().toString())))
		{
			Log.v(TAG, "contact number is changed");
			flag = true;
		}
		else if(currentContactObject.getOrder() != orderCurrentContact)
		{
			Log.v(TAG, "contact order is changed");
			flag = true;
		}
		else if(!updatedImageURI.equals(imageURI))
		{
			Log.v(TAG, "contact names is changed");
			flag = true;
		}
		
		Log.v(TAG, "In Detecting changes. Changes Detected - " + flag);
		
		return flag;
	}// end detectChangesInContact
	
	/**
	 * Loads the contact at currentContactIndex into every field and resets both image URIs to its
	 * photo, so no change is pending afterwards.
	 */
	void updateControlsInformation()
	{
		Log.v(TAG, "Updating Controls Information");
		
		currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
		
		orderCurrentContact = (int) currentContactObject.getOrder();
		orderNumber.setText(""+(orderCurrentContact + 1));
		
		contact_name.setText(currentContactObject.getName());
		contact_phone.setText(currentContactObject.getPhone());
		
		imageURI = currentContactObject.getPhoto();
		updatedImageURI = imageURI;
		
		io.fillContactImage(imageURI, imgContact, getApplicationContext());
		
		list_size.setText("/" + String.valueOf(TemporaryData.listContacts.size()));
		
		// The setText calls above trigger the watchers into edit mode; this final call switches
		// back to browse mode.
		onInformationUpdated();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		Log.v(TAG, "In onsaveInstanceState");
		
		Log.v(TAG, "saving instance of activity");
		
		// Both shared lists are saved as well, because onCreate restores TemporaryData from the
		// bundle when the activity is recreated.
		outState.putParcelableArrayList(AppUtility.SAVED_CONTACT_LIST, TemporaryData.listContacts);
		outState.putParcelableArrayList(AppUtility.SAVED_LIST_CONTACT_LIST, TemporaryData.listContactList);
		
		outState.putInt(AppUtility.SAVED_CURRENT_CONTACT_INDEX, currentContactIndex);
		outState.putInt(AppUtility.SAVED_CURRENT_LIST_INDEX, currentListIndex);
		outState.putInt(AppUtility.SAVED_ORDER_CURRENT_CONTACT, orderCurrentContact);
		
		outState.putParcelable(AppUtility.SAVED_CURRENT_CONTACT_OBJECT, currentContactObject);
		
		outState.putString(AppUtility.SAVED_FILLED_CONTACT_NAME, contact_name.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_CONTACT_NUMBER, contact_phone.getText().toString());
		outState.putString(AppUtility.SAVED_FILLED_IMAGE_URI, imageURI);
		outState.putString(AppUtility.SAVED_FILLED_UPDATED_IMAGE_URI, updatedImageURI);
		
		Log.v(TAG, "Current Contact Index" + currentContactIndex);
		Log.v(TAG, "Current List Index" + currentListIndex);
		Log.v(TAG, "orderCurrentContact" + orderCurrentContact);
		Log.v(TAG, "Contact Name " + contact_name.getText().toString() );
		Log.v(TAG, "");
		Log.v(TAG, "Contact Number " + contact_phone.getText().toString() );
	}
	
	/**
	 * Adds updateFactor to the order of each contact from startIdx to endIdx inclusive and saves
	 * each one. For example, (2, 4, 1) turns orders 2,3,4 into 3,4,5. Callers pass a range that
	 * brings orders back in line with list positions.
	 */
	void updateOverOrderChange(int startIdx, int endIdx, int updateFactor)
	{
		Log.v(TAG, "Updating order of other contacts");
		Log.v(TAG, "Start index is " +startIdx + ", End index is " + endIdx + ", List size is " + TemporaryData.listContacts.size());
		for(int i = startIdx; i <= endIdx; i++)
		{
			Log.v(TAG, "Updating order of element with index-"+i + "to" + (TemporaryData.listContacts.get(i).getOrder() + updateFactor));
			TemporaryData.listContacts.get(i).setOrder(TemporaryData.listContacts.get(i).getOrder() + updateFactor);
			
			ContactObject co = TemporaryData.listContacts.get(i);
			
			// Each contact is written with its own open/update/close cycle.
			ContactsTableOperations cto = new ContactsTableOperations(this);
			cto.open();
			cto.updateContact(co);
			cto.close();
		}// end for
		
	}// end updateOverOrderChange()
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only an OK reply to the image request is used; the new URI is shown at once but saved
		// only by updateContactDetails.
		if ((requestCode == RETRIEVE_N_SET_IMAGE_CODE) && (resultCode == RESULT_OK))
		{
			Log.v(TAG, "In cnActivityResult");
			
			Bundle extras = data.getExtras();
			
			updatedImageURI = extras.getString(AppUtility.FILE_URI);
			io.fillContactImage(updatedImageURI, imgContact, getApplicationContext());
			
			onInformationChanged();
			
		}
	}//close onActivityresult
	
	/**
	 * Makes delete, move and navigation controls ignore taps; activateControls reverses exactly
	 * these four kinds of control.
	 */
	void deactivateControls()
	{
		Log.v(TAG, "Deactivating Controls");
		
		deleteContact.setClickable(false);
		
		moveLeft.setClickable(false);
		moveRight.setClickable(false);
		
		previousContact.setClickable(false);
		nextContact.setClickable(false);
	}
	
	void activateControls()
	{
		Log.v(TAG, "Activating Controls");
		
		deleteContact.setClickable(true);
		
		moveLeft.setClickable(true);
		moveRight.setClickable(true);
		
		previousContact.setClickable(true);
		nextContact.setClickable(true);
	}
	
	@Override
	protected void onDestroy() 
	{		
		super.onDestroy();
		Log.v(TAG, "In onDestroy");
	}
	
	/**
	 * Edit mode: update and cancel appear while navigation and add/remove are hidden. The add
	 * guide is shown only when the move guide is not, so reorder mode keeps its own hint.
	 */
	void onInformationChanged()
	{
		update_buttons.setVisibility(View.VISIBLE);
		
		if(move_guide.getVisibility() != View.VISIBLE)
			add_guide.setVisibility(View.VISIBLE);
		
		nav_buttons.setVisibility(View.GONE);
		add_remove_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Browse mode, the reverse of onInformationChanged; the update and nav groups are looked up by
	 * id and are the same views as the fields.
	 */
	void onInformationUpdated()
	{
		((ViewGroup)findViewById(R.id.update_buttons)).setVisibility(View.GONE);
		((ViewGroup)findViewById(R.id.nav_buttons)).setVisibility(View.VISIBLE);
		add_remove_layout.setVisibility(View.VISIBLE);
		
		add_guide.setVisibility(View.GONE);
	}
	
	/**
	 * Inserts a blank contact right after the shown one, shifts later contacts down by one and
	 * opens it for editing. For example, with orders 0,1,2 and index 0 shown, the new row takes
	 * order 1 at index 1, and the old 1,2 become 2,3.
	 */
	void insertNewContact()
	{
		ContactObject co = new ContactObject();
		co.setLId(TemporaryData.listContactList.get(currentListIndex).getId());
		co.setName("");
		// The new contact takes the next order after the shown one, which equals its list position
		// because order matches index.
		co.setOrder(orderCurrentContact + 1);
		co.setPhone("");
		co.setPhoto("");
		
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		long id = cto.insertContact(co);
		cto.close();
		
		if(id != -1)
		{
			Log.v(TAG, "New contact will be inserted next to contact index " + currentContactIndex);
			// Moves to the slot of the new contact before it is added there.
			currentContactIndex++;
			
			contact_name.setText("");
			contact_phone.setText("");
			imageURI = "";
			updatedImageURI = "";
			
			io.fillContactImage("", imgContact, getApplicationContext());
			
			orderNumber.setText("" + (orderCurrentContact + 1));
			orderCurrentContact++;
		
			co.setId(id);
			Log.v(TAG, "New contact's row id "+id);
			// List insertion at this index pushes the later contacts one place right, so their
			// stored orders are now one too low until shifted below.
			TemporaryData.listContacts.add(currentContactIndex, co);
			Log.v(TAG, "Contact Inserted on position " + currentContactIndex);
			
			Toast.makeText(this, R.string.new_contact_inserted, Toast.LENGTH_SHORT).show();
			
			// shift the order of the contacts after the inserted one
			if(TemporaryData.listContacts.size() > 0)
			{
				// No shift is needed when the new contact is last in the list.
				if(currentContactIndex < (TemporaryData.listContacts.size() - 1))
				{
					updateOverOrderChange((currentContactIndex + 1), (TemporaryData.listContacts.size() - 1), 1);
					onInformationChanged();
				}
			}
		}
		
		// Shows the new blank contact, and the following call leaves the screen in edit mode so it
		// can be filled in. On a failed insert the shown contact is reloaded and edit mode is
		// still entered.
		updateControlsInformation();
		onInformationChanged();
		
	}//addnew contact details
	
	/**
	 * Asks for confirmation, then deletes the shown contact from the database and the list and
	 * renumbers the rest so orders still match positions.
	 */
	void deleteContactDetails()
	{
		// Opened before the dialog so the yes-handler can use it; it is closed in that handler.
		final ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_deletion);
		builder.setMessage(R.string.sure_you_want_to_delete);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The id is read when the user confirms, using the index current at that moment.
				long c_id = TemporaryData.listContacts.get(currentContactIndex).getId();
				boolean r = cto.deleteContact(c_id);
				
				Log.v(TAG, "Contact deleted in db with index " + currentContactIndex);
				
				if(r)
				{
					// A first contact with others after it is removed and every remaining order
					// drops by one; as the only contact, it is replaced by a new blank one so the
					// list never becomes empty.
					if(currentContactIndex == 0)
					{
						if(TemporaryData.listContacts.size() > 1)
						{
							TemporaryData.listContacts.remove(currentContactIndex);
							
							updateOverOrderChange(currentContactIndex, TemporaryData.listContacts.size() - 1,  -1);
							updateControlsInformation();
						}
						else if(TemporaryData.listContacts.size() == 1)
						{
							TemporaryData.listContacts.remove(currentContactIndex);
							
							insertFirstContactInList();
						}
					}// zero case
					else if(currentContactIndex == (TemporaryData.listContacts.size() - 1))
					{
						// Deleting the last contact needs no renumbering; the screen steps back to
						// the new last one.
						TemporaryData.listContacts.remove(TemporaryData.listContacts.size() - 1);
						
						currentContactIndex--;
						updateControlsInformation();
					}// end last element case
					else if(currentContactIndex > 0)
					{
						// A middle contact: for orders 0,1,2,3 with index 1 deleted, the list
						// becomes 0,2,3 and indices 1..2 are shifted to 1,2. The reload and save
						// then show and store the contact now at that index.
						TemporaryData.listContacts.remove(currentContactIndex);
						updateOverOrderChange(currentContactIndex,  TemporaryData.listContacts.size() - 1, -1);
						updateControlsInformation();
						updateContactDetails();
					}
					
				}// close if statement for deletion
				
				cto.close();
				dialog.dismiss();
			}// onClick Method
		});
		
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		
		
	}// delete contact details
	
	/**
	 * Saves the form into the contact at currentContactIndex, then moves it in the list to
	 * position orderCurrentContact and shifts the contacts between the two positions so every
	 * order equals its index again.
	 */
	void updateContactDetails()
	{
		Log.v(TAG, "Updating Contact with currentContectIndex " + currentContactIndex + " and " + orderCurrentContact);
		
		TemporaryData.listContacts.get(currentContactIndex).setName(contact_name.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhone(contact_phone.getText().toString());
		TemporaryData.listContacts.get(currentContactIndex).setPhoto(updatedImageURI);
		TemporaryData.listContacts.get(currentContactIndex).setOrder(orderCurrentContact);
		
		currentContactObject = TemporaryData.listContacts.get(currentContactIndex);
		
		list_size.setText("/" + String.valueOf(TemporaryData.listContacts.size()));
		
		ContactsTableOperations cto = new ContactsTableOperations(this);
		cto.open();
		boolean r = cto.updateContact(currentContactObject);
		cto.close();
		
		if(r)
		{
			// Remove-then-add moves the contact. Moving index 3 to order 1 in A,B,C,D,E gives
			// A,D,B,C,E. B and C, now at indices 2..3, are raised by one in the branch below.
			TemporaryData.listContacts.remove(currentContactIndex);
			TemporaryData.listContacts.add(orderCurrentContact, currentContactObject);
			
			Log.v(TAG, "Contact has been shifted in contactList from position " + currentContactIndex + " to position " + orderCurrentContact);
			
			if(orderCurrentContact < currentContactIndex)
			{	
				Log.v(TAG, "Updating order of contacts from Index " + (orderCurrentContact + 1) + " to " + currentContactIndex);
				
				updateOverOrderChange((orderCurrentContact + 1),  currentContactIndex,  1);
			}
			else if(orderCurrentContact > currentContactIndex)
			{
				Log.v(TAG, "Updating order of contacts from Index " + currentContactIndex + " to " + (orderCurrentContact -1));
				
				// Moving down, for example index 1 to order 3, gives A,C,D,B,E. C and D at indices
				// 1..2 each drop by one.
				updateOverOrderChange(currentContactIndex,  (orderCurrentContact - 1), -1);
			}
			
			Toast.makeText(this, R.string.entry_updated, Toast.LENGTH_SHORT).show();
			
		}
		
		// The index follows the new order even when the save failed, then the form is reloaded
		// from that position.
		currentContactIndex = orderCurrentContact;
		
		updateControlsInformation();
		
	}// updateContactDetails
	
	/**
	 * Enters reorder mode: shows the move arrows and guide, edit buttons only, and hides the top
	 * bar controls. The image button is disabled so the picker cannot open mid-move.
	 */
	public void showMoveButtons()
	{	
		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);
		
		move_right.setVisibility(View.VISIBLE);
		move_left.setVisibility(View.VISIBLE);
		
		move_guide.setVisibility(View.VISIBLE);
		add_guide.setVisibility(View.GONE);
		
		add_remove_layout.setVisibility(View.GONE);
		
		update_buttons.setVisibility(View.VISIBLE);
		nav_buttons.setVisibility(View.GONE);
		
		exitButton.setVisibility(View.INVISIBLE);
		more_features.setVisibility(View.INVISIBLE);
		currentContactList.setVisibility(View.INVISIBLE);
		
		imgContact.setClickable(false);
	}
	
	/**
	 * Leaves reorder mode and restores browse mode, including the top bar and the image button.
	 */
	public void hideMoveButtons()
	{
		ImageView move_right = (ImageView) findViewById(R.id.move_right);
		ImageView move_left = (ImageView) findViewById(R.id.move_left);
		
		move_right.setVisibility(View.GONE);
		move_left.setVisibility(View.GONE);
		
		move_guide.setVisibility(View.GONE);
		add_guide.setVisibility(View.VISIBLE);
		
		add_remove_layout.setVisibility(View.VISIBLE);
		
		update_buttons.setVisibility(View.GONE);
		nav_buttons.setVisibility(View.VISIBLE);
		
		exitButton.setVisibility(View.VISIBLE);
		more_features.setVisibility(View.VISIBLE);
		currentContactList.setVisibility(View.VISIBLE);
		
		imgContact.setClickable(true);
	}
	
}
