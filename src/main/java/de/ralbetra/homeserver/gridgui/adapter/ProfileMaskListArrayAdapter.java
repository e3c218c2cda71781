/*
 * Builds the rows of the profile editing form: each item is either a ProfileMaskEntry, drawn as a
 * label or as an editable field, or a SpecialListEntry, drawn as a save or cancel button. The
 * profile being edited is the profile manager's tmpProfile. The edit fields are seeded from its
 * values, or from the text of the field built for the same row before, and they are kept in
 * members. doSave can therefore read all six fields later, copy them into tmpProfile, validate
 * them and either show a dialog or save. Because doSave reads every field, it relies on
 * getViewInternal having built each edit row at least once. Listeners on the fields record the
 * position of the row being edited for getSelectedPosition.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.ProfileEntryPresenter.ProfileMaskEntry;
import de.ralbetra.homeserver.gridgui.adapter.ProfileEntryPresenter.ProfileMaskEntry.ProfileMaskEntryType;
import de.ralbetra.homeserver.gridgui.engine.GridContentPresenter;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.GuiArea;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomEditText;
import de.ralbetra.homeserver.gridgui.views.CustomEditText.SelectionChangedListener;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomListView;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.Entity;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.model.SpecialListEntry;
import de.ralbetra.homeserver.util.DialogHelper;
import de.ralbetra.homeserver.util.FontUtils;
import de.ralbetra.homeserver.util.ImeUtils;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

/**
 * This adapter builds one entry in the profileMaskListOfEntries list. An entry can be a title or an entry in the
 * list of profile entries. When editing a profile some fields are edit- and some are just info-fields.
 */
public final class ProfileMaskListArrayAdapter extends GridCustomListArrayAdapter<Entity> {

	private static final String TAG = Log.getLogTag(ProfileMaskListArrayAdapter.class);
	/**
	 * Row layout for editable entries; determineTile uses its first tile for every entry type that
	 * is not a description.
	 */
	private final ListLine editListLine;
	private final ListLine subListLine;

	/**
	 * Hold the edit fields from the latest build of each edit row; createEditText copies their
	 * text into the replacement field, so typed input survives a rebuild of the row.
	 */
	private CustomEditText profileName;
	private CustomEditText profileAdr1;
	private CustomEditText profileAdr2;
	private CustomEditText profileAdr3;
	private CustomEditText loginUser;
	private CustomEditText loginPasswd;
	/**
	 * Position of the row whose edit field last gained focus, was clicked or changed its
	 * selection.
	 */
	private int selectedPosition;
	private boolean isRefreshed = false;

	/**
	 * Expects at least three row layouts: index 1 becomes editListLine, index 2 becomes
	 * subListLine, and the whole array also goes to the superclass.
	 */
	public ProfileMaskListArrayAdapter(Context context, ListLine[] listLine, List<Entity> profileMaskListOfEntries) {
		super(context, listLine, profileMaskListOfEntries, true);

		editListLine = listLine[1];
		subListLine = listLine[2];
	}

	/** close the editing mask and show the profile list. */
	private void closeProfileMask() {
		GridUiController.getInstance().showNewContent(PageType.Profiles);
	}

	/**
	 * Builds an editable field from the template's area, alignment, font and background. It takes
	 * the previous field's text when there is one, and the stored value otherwise. Example: on the
	 * first build profileEdit is null, so the field shows the tmpProfile value; if the user typed
	 * "abc" and the row is rebuilt, the old field is passed in and "abc" is kept.
	 */
	private CustomEditText createEditText(GuiElement editFieldTemplate, final EditText profileEdit,
			final CharSequence profileName, final ViewGroup parent, final int position) {

		// A template without a font size gets size 1.
		GuiEdit editField = new GuiEdit(editFieldTemplate.area, "", editFieldTemplate.hAlign,
				editFieldTemplate.vAlign, "", editFieldTemplate.font,
				editFieldTemplate.fontSize == null ? 1 : editFieldTemplate.fontSize);
		editField.bgImage = editFieldTemplate.bgImage;
		editField.setEditable("true");
		CustomEditText lProfileEdit = (CustomEditText) GridUiBuilder.drawUiElement(editField, parent);
		if (profileEdit == null || profileEdit.getText() == null) {
			lProfileEdit.setText(profileName);
		} else {
			lProfileEdit.setText(profileEdit.getText().toString());
		}
		// The template id is optional; without it the field keeps its default id.
		if(editFieldTemplate._id != null) {
			lProfileEdit.setId(editFieldTemplate._id.intValue());
		}
		// Plain text without suggestions, and no fullscreen extract editor when the keyboard opens
		// in landscape.
		lProfileEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		lProfileEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		lProfileEdit.setOnFocusChangeListener(new ShowPosition(position));

		return lProfileEdit;
	}

	/** user has pressed cancel. Close the editing mask and show the profile list. */
	private void doCancel(final View parent) {
		// Hide the keyboard before the mask is replaced by the profile list.
		ImeUtils.hideIme(parent);
		closeProfileMask();
	}

	/** user has pressed save. Check for sanity and save profile. */
	private void doSave(final View parent) {
		// These fields are set only once getViewInternal has built the matching edit rows.
		final String newProfileName = profileName.getText().toString();
		final String addr1 = profileAdr1.getText().toString();
		final String addr2 = profileAdr2.getText().toString();
		final String addr3 = profileAdr3.getText().toString();
		final String user = loginUser.getText().toString();
		final String password = loginPasswd.getText().toString();

		// tmpProfile is created on demand so that a new profile can be saved as well as an edited
		// one.
		if (ManagerFactory.getProfileManager().tmpProfile == null) {
			ManagerFactory.getProfileManager().tmpProfile = new Profile();
		}
		ManagerFactory.getProfileManager().tmpProfile.setName(newProfileName);
		ManagerFactory.getProfileManager().tmpProfile.setAddress1(addr1);
		ManagerFactory.getProfileManager().tmpProfile.setAddress2(addr2);
		ManagerFactory.getProfileManager().tmpProfile.setAddress3(addr3);
		ManagerFactory.getProfileManager().tmpProfile.setUsername(user);
		ManagerFactory.getProfileManager().tmpProfile.setPassword(password);

		// Only a lookup returning exactly one profile counts as an existing one; zero or several
		// matches leave existingProfile null and skip the conflict dialog.
		List<Profile> searchFor = ManagerFactory.getProfileManager().findProfileByName(newProfileName);
		Profile existingProfile = null;
		if (searchFor.size() == 1) {
			existingProfile = searchFor.get(0);
		}
		HomeServerActivity activity = HomeServerActivity.getInstance();
		// A conflict needs a different profile id under the same name. Editing a profile without
		// renaming it finds the profile itself, with the same id, and falls through to the form
		// checks.
		if (activity != null && existingProfile != null && existingProfile.getId() != ManagerFactory
				.getProfileManager().tmpProfile.getId()) {
			// The conflict dialog holds three full-width buttons stacked vertically: overwrite,
			// discard and cancel.
			final Dialog dialog = new Dialog(activity);

			LinearLayout layout = new LinearLayout(activity);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, // width
					LinearLayout.LayoutParams.WRAP_CONTENT)); // height
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.RIGHT);

			Button btn_overwrite = new Button(activity);
			btn_overwrite.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, // width
					LinearLayout.LayoutParams.MATCH_PARENT, // height
					1.0f)); // weight
			btn_overwrite.setText(ManagerFactory.getLanguageManager().getLocalization("#Profile.Overwrite"));

			// Effectively final copy so the anonymous listener can capture it.
			final Profile existingProfile1 = existingProfile;
			btn_overwrite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Overwrite removes the other profile with that name, then saves tmpProfile
					// and leaves the mask.
					ManagerFactory.getProfileManager().removeProfile(existingProfile1);
					ManagerFactory.getProfileManager().saveProfile();
					closeProfileMask();
					dialog.cancel();
				}
			});
			FontUtils.applyFontFace(btn_overwrite);
			layout.addView(btn_overwrite);

			Button btn_discard = new Button(activity);
			btn_discard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, // width
					LinearLayout.LayoutParams.MATCH_PARENT, // height
					1.0f)); // weight
			btn_discard.setText(ManagerFactory.getLanguageManager().getLocalization("#Profile.Discard"));
			btn_discard.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Discard leaves the mask without saving; tmpProfile still holds the typed
					// values.
					closeProfileMask();
					dialog.cancel();
				}
			});
			FontUtils.applyFontFace(btn_discard);
			layout.addView(btn_discard);

			Button btn_cancel = new Button(activity);
			btn_cancel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, // width
					LinearLayout.LayoutParams.MATCH_PARENT, // height
					1.0f)); // weight
			btn_cancel.setText(ManagerFactory.getLanguageManager().getLocalization("#Profile.Cancel"));
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancel only closes the dialog, so the user stays in the form to change the
					// name.
					dialog.cancel();
				}
			});
			FontUtils.applyFontFace(btn_cancel);
			layout.addView(btn_cancel);

			dialog.setTitle(ManagerFactory.getLanguageManager().getLocalization("#Dialog.ProfileExists"));
			dialog.setContentView(layout);
			DialogHelper.show(dialog);
		} else if (ManagerFactory.getProfileManager().tmpProfile.getName().trim().equals("")) {
			/* check form */
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			// Reached when there is no conflict but the name is blank after trimming, such as "
			// ".
			alertDialog.setMessage(ManagerFactory.getLanguageManager().getLocalization("#Profile.EnterProfileName"));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								  ManagerFactory.getLanguageManager().getLocalization("#OK"),
								  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int where) {
					ManagerFactory.getSettingsManager().shakingEnabled(true);
				}
			});
			DialogHelper.show(alertDialog);
		} else if ((ManagerFactory.getProfileManager().tmpProfile.getAddress1()
				+ ManagerFactory.getProfileManager().tmpProfile.getAddress2()
				+ ManagerFactory.getProfileManager().tmpProfile.getAddress3()).trim().equals("")) {
			/* check form */
			AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
			// The three addresses are joined before trimming, so one non-blank address is enough.
			// For example, "", " host ", "" gives " host ", which trims to "host" and passes.
			alertDialog.setMessage(ManagerFactory.getLanguageManager().getLocalization("#Profile.EnterAddress"));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
								  ManagerFactory.getLanguageManager().getLocalization("#OK"),
								  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ManagerFactory.getSettingsManager().shakingEnabled(true);
				}
			});
			alertDialog.show();
		} else {
			// All checks passed: close the keyboard, persist tmpProfile and return to the profile
			// list.
			ImeUtils.hideIme(parent);
			ManagerFactory.getProfileManager().saveProfile();
			closeProfileMask();
		}
	}

	@Override
	@Deprecated
	protected Entity getEmptyModel() {
		return new Entity();
	}

	@Override
	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	/**
	 * Builds a new row view on every call and does not reuse views. Edit fields are rebuilt each
	 * time, which is why their text is carried over through the member fields.
	 */
	@Override
	public View getViewInternal(final int position) {

		/* create the view to map the data */
		final CustomGridLayout newView1 = new CustomGridLayout(HomeServerActivity.getInstance());
		final Entity lElement = getItem(position);
		// The row height cycles through listLine.height; for example, with heights [40, 60],
		// position 3 gives 3 % 2 = 1, so the height is 60.
		newView1
				.setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						/* default list height */
						listLine.height[position % listLine.height.length]));
		// Guarantees a tmpProfile so the edit cases below can read its values.
		if (ManagerFactory.getProfileManager().tmpProfile == null) {
			ManagerFactory.getProfileManager().tmpProfile = new Profile();
		}

		/* only one tile per item! */
		ListElement tile = listLine.listOfTiles.get(0);

		newView1.setBackgroundDrawable(ManagerFactory.getIconManager().getDrawableN(listLine.backgroundName,
				tile.area.width, tile.area.height));
		if (lElement instanceof ProfileMaskEntry) {
			ProfileMaskEntry profileMaskEntry = (ProfileMaskEntry) lElement;
			// Description entries use the base layout; every other type uses the edit layout.
			ListElement selectedTile = determineTile(profileMaskEntry.type);
			for (GuiElement uiElement : selectedTile.elements) {
				// Names starting with "#" are localization keys; any other name is shown
				// unchanged.
				String name = profileMaskEntry.getName().startsWith("#") ?
						ManagerFactory.getLanguageManager().getLocalization(profileMaskEntry.getName()) :
						profileMaskEntry.getName();
				if (uiElement instanceof GuiText && "text".equals(uiElement.id)) {
					// Draws a copy so the shared layout template keeps its own text.
					GuiText textText = new GuiText((GuiText) uiElement);
					textText.text = name;
					GridUiBuilder.drawUiElement(textText, newView1);
				} else if (uiElement instanceof GuiArea && "edit".equals(uiElement.id)) {
					final CustomEditText profileEdit;
					// Each edit type binds its field to one tmpProfile property and to the
					// matching member that doSave reads; the description types draw nothing in the
					// edit area.
					switch (profileMaskEntry.type) {
					case LOGIN_DESCRIPTION:
					case ADDRESSES_DESCRIPTION:
						profileEdit = null;
						break;
					case PROFILE_NAME_EDIT:
						String profileName = ManagerFactory.getProfileManager().tmpProfile.getName();
						this.profileName = createEditText(uiElement, this.profileName, profileName, newView1, position);
						profileEdit = this.profileName;
						break;
					case ADDRESS_EDIT_1:
						String address1 = ManagerFactory.getProfileManager().tmpProfile.getAddress1();
						profileAdr1 = createEditText(uiElement, profileAdr1, address1, newView1, position);
						profileEdit = profileAdr1;
						break;
					case ADDRESS_EDIT_2:
						String address2 = ManagerFactory.getProfileManager().tmpProfile.getAddress2();
						profileAdr2 = createEditText(uiElement, profileAdr2, address2, newView1, position);
						profileEdit = profileAdr2;
						break;
					case ADDRESS_EDIT_3:
						String address3 = ManagerFactory.getProfileManager().tmpProfile.getAddress3();
						profileAdr3 = createEditText(uiElement, profileAdr3, address3, newView1, position);
						profileEdit = profileAdr3;
						break;
					case LOGIN_USER_EDIT:
						String loginUser = ManagerFactory.getProfileManager().tmpProfile.getUsername();
						this.loginUser = createEditText(uiElement, this.loginUser, loginUser, newView1, position);
						this.loginUser
								.setHint(ManagerFactory.getLanguageManager().getLocalization("#LoginName"));
						profileEdit = this.loginUser;
						break;
					case LOGIN_USER_PASSWD:
						String loginPassword = ManagerFactory.getProfileManager().tmpProfile.getPassword();
						this.loginPasswd = createEditText(uiElement, this.loginPasswd, loginPassword, newView1,
								position);
						// This replaces the text and no-suggestions flags set in createEditText.
						// The font is applied again afterwards, since a password input type
						// switches the typeface to monospace.
						this.loginPasswd.setInputType(
								InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						FontUtils.applyFontFace(this.loginPasswd);
						profileEdit = this.loginPasswd;
						this.loginPasswd.setHint(
								ManagerFactory.getLanguageManager().getLocalization("#LoginPassword"));
						break;
					default:
						profileEdit = null;
						break;
					}

					// All three listeners store this row's position, so getSelectedPosition
					// reports the row being edited whether it was reached by focus, tap or cursor
					// movement.
					if (null != profileEdit) {
						profileEdit.setSelectionChangedListener(new SelectionChangedListener() {

							@Override
							public void onSelectionChanged(int selStart, int selEnd) {
								selectedPosition = position;
							}
						});
						profileEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									selectedPosition = position;
								}
							}
						});
						profileEdit.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								selectedPosition = position;
							}
						});
					}
				} else {
					GridUiBuilder.drawUiElement(uiElement, newView1);
				}
			}
		} else if (lElement instanceof SpecialListEntry) {
			final SpecialListEntry entry = (SpecialListEntry) lElement;
			// Button parts come from the "profileform_btn" component sized to the tile; its text
			// element receives the purpose's image value.
			for (GuiElement component : GridUiController.getInstance().getIntegrator().getComponent("profileform_btn",
					tile.area)) {
				if ("text".equals(component.id)) {
					GuiText btnEntry = (GuiText) component;
					switch (entry.purpose) {
					// SAVE and CANCEL take their purpose's image as text; other purposes keep the
					// component's text.
					case SAVE:
						btnEntry.text = SpecialListEntry.Purpose.SAVE.image;
						break;
					case CANCEL:
						btnEntry.text = entry.purpose.image;
						break;
					default:
						break;
					}
				} else {
					GridUiBuilder.drawUiElement(component, newView1);
				}
				GridUiBuilder.drawUiElement(component, newView1);
			}
			// The click overlay carries purpose.pos as its id and sends the tap through
			// OnSpecialListEntryClick to doSave or doCancel.
			GridUiBuilder.addOnClickOverlay(new OnSpecialListEntryClick(entry), newView1, tile.area,
					tile.onClickOverlay).setId(entry.purpose.pos);
		}

		return newView1;
	}

	/**
	 * The three description types map to the base layout's first tile; every edit type maps to the
	 * edit layout's first tile.
	 */
	private ListElement determineTile(ProfileMaskEntryType type) {
		final ListElement lselectedTile;
		switch (type) {
		case LOGIN_DESCRIPTION:
		case ADDRESSES_DESCRIPTION:
		case PROFILE_NAME_DESCRIPTION:
			lselectedTile = listLine.listOfTiles.get(0);
			break;
		default:
			lselectedTile = editListLine.listOfTiles.get(0);
			break;
		}
		return lselectedTile;
	}

	private final class OnSpecialListEntryClick extends CustomOnClickListener {
		private final SpecialListEntry specialEntry;

		/** specialEntry must not be modified */
		private OnSpecialListEntryClick(final SpecialListEntry specialEntry) {
			this.specialEntry = specialEntry;
		}

		@Override
		public void afterClick(final View v) {
			// Only SAVE and CANCEL trigger an action; other purposes ignore the click.
			switch (specialEntry.purpose) {
			case SAVE:
				doSave(v);
				break;
			case CANCEL:
				doCancel(v);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Focus listener that asks the content list to scroll the given row into view when its field
	 * gains focus; it does nothing if there is no content list view.
	 */
	private static final class ShowPosition implements OnFocusChangeListener {
		private final int position;
		boolean hadFocus;

		private ShowPosition(final int position) {
			this.position = position;
			hadFocus = false;
		}

		@Override
		public void onFocusChange(final View v, final boolean hasFocus) {
			if (hasFocus && !hadFocus) {
				/*
				 * move the focused edit field into the visible part of the content list
				 */
				final CustomListView contentListView = GridContentPresenter.getInstance().getContentListView();
				if (contentListView != null) {
					contentListView.showSelectedPosition(position);
				}
			}
		}

		@Override
		public String toString() {
			// Debug text listing the listener's position and its hadFocus flag.
			return new StringBuilder(100)
					.append("ShowPosition")
					.append("{\n")
					.append("super=")
					.append(super.toString())
					.append(",\n")
					.append("hadFocus=")
					.append(hadFocus)
					.append(",\n")
					.append("position=")
					.append(position)
					.append('}')
					.toString();
		}
	}

}
