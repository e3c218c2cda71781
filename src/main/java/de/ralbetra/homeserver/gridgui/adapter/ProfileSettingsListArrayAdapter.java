/*
 * Renders the profile settings list. Option rows decide whether a default profile is used, and
 * profile rows decide which profile is the default. Each row is either a ProfileSettingsEntry,
 * which is a title or an option, or a Profile. Check icons reflect the current SettingsManager
 * values: for an option, the useDefaultProfile flag; for a profile, its id matched against
 * defaultProfileId. Clicks write to SettingsManager and call notifyDataSetChanged so that the rows
 * are rebuilt with updated check marks.
 */
package de.ralbetra.homeserver.gridgui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.gridgui.adapter.ProfileEntryPresenter.ProfileMaskEntry.ProfileMaskEntryType;
import de.ralbetra.homeserver.gridgui.adapter.ProfileEntryPresenter.ProfileSettingsEntry;
import de.ralbetra.homeserver.gridgui.engine.GridUiBuilder;
import de.ralbetra.homeserver.gridgui.engine.GridUiController;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.ListElement;
import de.ralbetra.homeserver.gridgui.model.ListLine;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.manager.SettingsManager;
import de.ralbetra.homeserver.model.Entity;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.util.Log;

import java.util.List;

public final class ProfileSettingsListArrayAdapter extends GridCustomListArrayAdapter<Entity> {

	/**
	 * Layout used for the two title entries.
	 */
	private final ListLine labelListLine;
	/**
	 * Set per row inside getViewInternal and read in the same call to decide whether the row gets
	 * a click overlay.
	 */
	private boolean isLabel;

	public ProfileSettingsListArrayAdapter(Context context, ListLine[] listLine, List<Entity> itemList) {
		super(context, listLine, itemList, false);
		labelListLine = listLine[1];
	}

	/**
	 * user has touched entry. Check, what entry was touched and perform associated action.
	 *
	 * @param position touched item in list
	 */
	void clickOnItem(final int position) {
		GridUiController.getInstance();
		// Only Profile items react: their id becomes the default profile id, while any other item
		// does nothing.
		final Entity entry = getItem(position);
		if (entry instanceof Profile) {
			final Profile p = (Profile) entry;
			ManagerFactory.getSettingsManager().defaultProfileId(entry.getId());
			Log.i(ProfileListArrayAdapter.TAG, "LOG01860:Open %1$s / “%2$s”", p.getId(), p.getName());
		}
	}

	@Override
	protected Entity getEmptyModel() {
		return new Entity();
	}

	/**
	 * Returns null when no activity instance exists to create the view with.
	 */
	@Override
	public View getViewInternal(final int position) {
		/* create the view to map the data */
		final CustomGridLayout newView1;
		if (HomeServerActivity.getInstance() != null) {
			newView1 = new CustomGridLayout(HomeServerActivity.getInstance());
			newView1
					.setLayoutParams(
							new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							/* default list height */
							listLine.height[position % listLine.height.length]));
			/* only one tile per item! */
			ListElement selectedTile = listLine.listOfTiles.get(0);
			// Alternating backgrounds: odd positions use backgroundName and even ones
			// backgroundNameAlternative, so position 0 gets the alternative and position 1 the
			// normal background.
			if ((position % 2) != 0) {
				GridUiBuilder
						.drawUiElement(
								new GuiBackground(selectedTile.area, listLine.backgroundName),
								newView1);
			} else {
				GridUiBuilder.drawUiElement(
						new GuiBackground(selectedTile.area, listLine.backgroundNameAlternative),
						newView1);
			}
			Entity lElement = getItem(position);
			final SettingsManager settingsManager = ManagerFactory.getSettingsManager();
			if (lElement instanceof ProfileSettingsEntry) {
				ProfileSettingsEntry profileSettingsEntry = (ProfileSettingsEntry) lElement;
				// Title rows switch to the label layout; their background was already drawn from
				// the base tile's area.
				switch (profileSettingsEntry.type) {
				case TITLE_CHOOSE_STANDARD_PROFILE:
				case TITLE_CHOOSE_START_METHOD:
					isLabel = true;
					selectedTile = labelListLine.listOfTiles.get(0);
					break;
				default:
					isLabel = false;
					break;
				}

				for (GuiElement uiElement : selectedTile.elements) {
					final ProfileSettingsEntry settingsEntry = (ProfileSettingsEntry) lElement;
					if ("text".equals(uiElement.id)) { //TODO use IDs instead of magic strings
						final GuiText textText = (GuiText) uiElement;
						textText.text = settingsEntry.getName();
						GridUiBuilder.drawUiElement(textText, newView1);
					} else if ("check_icon".equals(uiElement.id)) { //TODO use IDs instead of magic strings
						// The choose-profile option is checked when useDefaultProfile is false,
						// and the default-profile option when it is true, so one of the two
						// options shows the icon; other types never show it.
						if (((settingsEntry.type == ProfileMaskEntryType.OPTION_CHOOSE_PROFILE) && !settingsManager
								.useDefaultProfile())
								|| ((settingsEntry.type == ProfileMaskEntryType.OPTION_USE_DEFAULT_PROFILE)
										&& settingsManager
										.useDefaultProfile())) {
							GridUiBuilder.drawUiElement(uiElement, newView1);
						}
					} else {
						GridUiBuilder.drawUiElement(uiElement, newView1);
					}
				}
				// Titles get no click overlay, so only options react to taps.
				if (!isLabel) {
					GridUiBuilder.addOnClickOverlay(new OnSettingsClick(lElement), newView1, selectedTile.area,
							selectedTile.onClickOverlay);
				}
			} else if (lElement instanceof Profile) {
				for (GuiElement uiElement : selectedTile.elements) {
					if ("text".equals(uiElement.id)) {
						GuiText textText = (GuiText) uiElement;
						textText.text = ((Profile) lElement).getName();
						GridUiBuilder.drawUiElement(textText, newView1);
					} else if ("check_icon".equals(uiElement.id)) {
						// Only the profile whose id equals the stored default id shows the check
						// icon.
						if (settingsManager.defaultProfileId() == ((Profile) lElement).getId()) {
							GridUiBuilder.drawUiElement(uiElement, newView1);
						}
					} else {
						GridUiBuilder.drawUiElement(uiElement, newView1);
					}
				}
				GridUiBuilder.addOnClickOverlay(new OnProfileClick(lElement), newView1, selectedTile.area,
						selectedTile.onClickOverlay);
			}
		} else {
			newView1 = null;
		}
		return newView1;
	}

	@Override
	public String toString() {
		return new StringBuilder(100)
				.append("ProfileSettingsListArrayAdapter")
				.append("{\n")
				.append("super=")
				.append(super.toString())
				.append(",\n")
				.append("isLabel=")
				.append(isLabel)
				.append(",\n")
				.append("labelListLine=")
				.append(labelListLine)
				.append('}')
				.toString();
	}

	private final class OnProfileClick extends CustomOnClickListener {
		private final Entity lElement;

		/** lElement must not be modified */
		private OnProfileClick(final Entity lElement) {
			this.lElement = lElement;
		}

		@Override
		public void afterClick(final View v) {
			// Stores the tapped profile as the default, then redraws the rows so the check icon
			// moves.
			ManagerFactory.getSettingsManager().defaultProfileId(lElement.getId());
			notifyDataSetChanged();
		}

		@Override
		public String toString() {
			return new StringBuilder(100)
					.append("OnProfileClick")
					.append("{\n")
					.append("super=")
					.append(super.toString())
					.append(",\n")
					.append("lElement=")
					.append(lElement)
					.append('}')
					.toString();
		}
	}

	private final class OnSettingsClick extends CustomOnClickListener {
		private final Entity lElement;

		/** lElement must not be modified */
		private OnSettingsClick(final Entity lElement) {
			this.lElement = lElement;
		}

		@Override
		public void afterClick(final View v) {
			// The flag becomes true only for the use-default option; tapping any other option
			// entry sets it to false.
			ManagerFactory.getSettingsManager().useDefaultProfile(
					((ProfileSettingsEntry) lElement).type == ProfileMaskEntryType.OPTION_USE_DEFAULT_PROFILE);
			notifyDataSetChanged();
		}

		@Override
		public String toString() {
			return new StringBuilder(100)
					.append("OnSettingsClick")
					.append("{\n")
					.append("super=")
					.append(super.toString())
					.append(",\n")
					.append("lElement=")
					.append(lElement)
					.append('}')
					.toString();
		}
	}

}
