/*
 * Builds the home-server grid screen from a stored design and wires its navigation. The
 * constructor registers the named element handlers in a static map and loads the main and plugin
 * designs from the profile DAO. buildUi then creates a UiIntegrator, a fresh root layout and a
 * PopupBuilder, and draws each design element through drawUiElement, which dispatches by model
 * type to GridUiElementBuilder. It also lays a click overlay over each button and records the
 * navigation views in GridUiController.navMenuButtons. Connection-lost overlay elements are set
 * aside during buildUi and only drawn or shown by signalLost, so buildUi must run before
 * signalLost or the three-argument showPopup.
 */
package de.ralbetra.homeserver.gridgui.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralbetra.homeserver.android.HomeServerActivity;
import de.ralbetra.homeserver.dao.gridgui.UniversalDao;
import de.ralbetra.homeserver.gridgui.engine.handlers.AbstractUiElementHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.DateTimeElementHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.MenuTileFavouritesIconHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarConnectionBubbleHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarDateElementHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarFavouritesIconHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarTemperatureInImageHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarTemperatureInTextHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarTemperatureOutImageHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarTemperatureOutTextHandler;
import de.ralbetra.homeserver.gridgui.engine.handlers.StatusBarTimeElementHandler;
import de.ralbetra.homeserver.gridgui.engine.observer.GuiCompositeElementObserver;
import de.ralbetra.homeserver.gridgui.engine.observer.GuiElementIconRuleObserver;
import de.ralbetra.homeserver.gridgui.engine.observer.GuiElementTextRuleObserver;
import de.ralbetra.homeserver.gridgui.engine.observer.GuiShapeIconRuleObserver;
import de.ralbetra.homeserver.gridgui.engine.observer.GuiSliderIconRuleObserver;
import de.ralbetra.homeserver.gridgui.model.Area;
import de.ralbetra.homeserver.gridgui.model.Design;
import de.ralbetra.homeserver.gridgui.model.GuiArea;
import de.ralbetra.homeserver.gridgui.model.GuiBackground;
import de.ralbetra.homeserver.gridgui.model.GuiButton;
import de.ralbetra.homeserver.gridgui.model.GuiCellDynamic;
import de.ralbetra.homeserver.gridgui.model.GuiEdit;
import de.ralbetra.homeserver.gridgui.model.GuiElement;
import de.ralbetra.homeserver.gridgui.model.GuiImage;
import de.ralbetra.homeserver.gridgui.model.GuiShape;
import de.ralbetra.homeserver.gridgui.model.GuiSlider;
import de.ralbetra.homeserver.gridgui.model.GuiText;
import de.ralbetra.homeserver.gridgui.model.PluginDesign;
import de.ralbetra.homeserver.gridgui.views.CustomGridLayout;
import de.ralbetra.homeserver.gridgui.views.CustomListView;
import de.ralbetra.homeserver.gridgui.views.CustomOnClickListener;
import de.ralbetra.homeserver.gridgui.views.devsmartLib.HorizontalListView;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.PageType;
import de.ralbetra.homeserver.receiver.ConnectionEvent;
import de.ralbetra.homeserver.template.cases.Case;
import de.ralbetra.homeserver.template.cases.CaseSet;
import de.ralbetra.homeserver.template.model.TemplateInstance;
import de.ralbetra.homeserver.template.observer.IconRuleObserver;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.FontUtils;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GridUiBuilder
{
  private static final String TAG = Log.getLogTag(GridUiBuilder.class);

  /**
   * Static, so it is shared by every builder. Each constructor call puts fresh handlers under the
   * same names, replacing the previous instances.
   */
  private static final Map<String, AbstractUiElementHandler> elementHandlers = new HashMap<>();
  private final PluginDesign pluginDesign;
  /**
   * Public. After construction it may hold the design referenced by pluginButtonDesign rather than
   * the profile's own design; see the constructor.
   */
  public Design design;
  public boolean systemIsShown;
  /**
   * The design the next buildUi draws. It is either design or design2Q, and buildUi switches it
   * when asked to.
   */
  private Design actualDesign;
  /**
   * Elements whose ids mark them as connection-lost overlays. They are collected in buildUi
   * instead of being drawn, and stay null until the first buildUi.
   */
  private ArrayList<GuiElement> connectionLostElements;
  /**
   * Views drawn from connectionLostElements on the first signalLost(true). They are emptied on
   * each buildUi, so the overlay is redrawn into the new root layout.
   */
  private ArrayList<View> connectionLostElementViews = new ArrayList<View>();
  private Design design2Q;

  private UiIntegrator integrator;
  private CustomGridLayout mainLayout;
  private PopupBuilder popupBuilder;

  /**
   * Registration order does not matter, because handlers are keyed by getName() and a duplicate
   * name keeps only the last one added.
   */
  public GridUiBuilder()
  {
    addUiElementHandler(new StatusBarDateElementHandler());
    addUiElementHandler(new StatusBarTimeElementHandler());
    addUiElementHandler(new StatusBarTemperatureInImageHandler());
    addUiElementHandler(new StatusBarTemperatureInTextHandler());
    addUiElementHandler(new StatusBarTemperatureOutImageHandler());
    addUiElementHandler(new StatusBarTemperatureOutTextHandler());
    addUiElementHandler(new StatusBarConnectionBubbleHandler());
    addUiElementHandler(new StatusBarFavouritesIconHandler());
    addUiElementHandler(new MenuTileFavouritesIconHandler());
    addUiElementHandler(new DateTimeElementHandler());

    final UniversalDao profileDao = ManagerFactory.getDatabaseManager().getProfileDao();
    design = profileDao.getDesign(Design.class);
    // With no design or no pluginButtonDesign set, design2Q stays null and has2QDesign() returns
    // false.
    if (design != null && design.pluginButtonDesign != null)
    {
      // The value "PLUGIN" means no second design. Any other value is used as the id of the Design
      // to load in place of the profile one.
      if ("PLUGIN".equals(design.pluginButtonDesign))
      {
        this.design2Q = null;
      }
      else
      {
        // Keep the profile's design as design2Q before design is overwritten with the object found
        // by id.
        this.design2Q = this.design;
        this.design = profileDao.findObjectById(Design.class, this.design.pluginButtonDesign);
      }
    }
    this.pluginDesign = profileDao.getDesign(PluginDesign.class);
    this.actualDesign = this.design;
  }

  /**
   * Creates a transparent clickable layer sized and positioned to area, adds it to parent and
   * returns it. parent must be a ViewGroup, or the cast below throws.
   */
  public static CustomGridLayout addOnClickOverlay(final View.OnClickListener click,
      final View parent, final Area area, final String iconName)
  {
    String iName = iconName;
    // A null or empty icon name falls back to the default overlay icon, so a pressed or focused
    // overlay always has something to draw.
    if (iName == null || "".equals(iName))
    {
      iName = Constants.getInstance().ICON_OVERLAY;
    }
    final CustomGridLayout customLayout = new CustomGridLayout(
        HomeServerActivity.getInstance());
    // The position comes from the frame-layout margins: leftMargin is area.x and topMargin is
    // area.y.
    customLayout.setLayoutParams(new FrameLayout.LayoutParams(area.width, area.height));
    ((FrameLayout.LayoutParams) customLayout.getLayoutParams()).topMargin = area.y;
    ((FrameLayout.LayoutParams) customLayout.getLayoutParams()).leftMargin = area.x;

    customLayout.setFocusable(true);
    customLayout.setSoundEffectsEnabled(false);
    customLayout.setOnClickListener(click);

    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] { android.R.attr.stateNotNeeded }, null);
    // StateListDrawable uses the first entry whose states match. The pressed and focused entries
    // must therefore come before the plain enabled entry, which shows nothing; otherwise the icon
    // would never appear.
    drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
        ManagerFactory.getIconManager().getDrawableN(iName, 200, 200));
    drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled },
        ManagerFactory.getIconManager().getDrawableN(iName, 200, 200));
    drawable.addState(new int[] { android.R.attr.state_enabled }, null);

    customLayout.setBackgroundDrawable(drawable);
    ((ViewGroup) parent).addView(customLayout);
    return customLayout;
  }

  /**
   * Same overlay as the four-argument overload, but it can also give the layout a fixed view id.
   * setButtonId is unboxed, so passing null throws a NullPointerException.
   */
  public static CustomGridLayout addOnClickOverlay(final View.OnClickListener click,
      final View parent, final Area area, final String iconName, final Boolean setButtonId)
  {
    String iName = iconName;
    if (iName == null || "".equals(iName))
    {
      iName = Constants.getInstance().ICON_OVERLAY;
    }
    final CustomGridLayout customLayout = new CustomGridLayout(
        HomeServerActivity.getInstance());
    if (setButtonId.booleanValue())
    {
      customLayout.setId(15091983);
    }

    customLayout.setLayoutParams(new FrameLayout.LayoutParams(area.width, area.height));
    ((FrameLayout.LayoutParams) customLayout.getLayoutParams()).topMargin = area.y;
    ((FrameLayout.LayoutParams) customLayout.getLayoutParams()).leftMargin = area.x;

    customLayout.setFocusable(true);
    customLayout.setSoundEffectsEnabled(false);
    customLayout.setOnClickListener(click);

    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] { android.R.attr.stateNotNeeded }, null);
    drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled },
        ManagerFactory.getIconManager().getDrawableN(iName, 200, 200));
    drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled },
        ManagerFactory.getIconManager().getDrawableN(iName, 200, 200));
    drawable.addState(new int[] { android.R.attr.state_enabled }, null);

    customLayout.setBackgroundDrawable(drawable);
    ((ViewGroup) parent).addView(customLayout);
    return customLayout;
  }

  /**
   * Registers a composite observer for the view with the template manager. Later updates reach the
   * view through that observer.
   */
  public static void createAndRegisterGuiCompositeElementObserver(final GuiElement element,
      final TemplateInstance instance,
      final View view)
  {
    final GuiCompositeElementObserver observer = new GuiCompositeElementObserver(view);
    ManagerFactory.getTemplateManager().registerObserver(observer, element, instance);
  }

  /**
   * Convenience overload that passes a null CaseSet to the full icon-observer overload.
   */
  public static IconRuleObserver createAndRegisterIconObserver(final Area baseArea,
      final Area customArea,
      final GuiElement element,
      final TemplateInstance instance, final ImageView view, final String icon, boolean noClip, ArrayList<GuiCellDynamic> wrappedCells)
  {
    return createAndRegisterIconObserver(baseArea, customArea, element, instance, view, icon, noClip, null, wrappedCells);
  }

  /**
   * element must be a GuiShape, or the cast throws. It builds a map from each ranged case type's
   * image key to the upper limit of the shape's case for that type, and registers the observer
   * with no CaseSet.
   */
  public static GuiShapeIconRuleObserver createAndRegisterShapeObserver(final Area baseArea,
      final Area customArea,
      final GuiElement element,
      final TemplateInstance instance,
      ImageView view,
      boolean noClip)
  {
    GuiShape shape = (GuiShape) element;
    Map<String, Integer> itemClipMap = new HashMap<>();
    for (CaseSet.Type type : CaseSet.Type.getRangedTypes())
    {
      Case aCase = shape.getRange(type);
      // A type for which the shape defines no case maps to -1. For example, two ranged types with
      // only the first defined give {firstImage: limit, secondImage: -1}.
      itemClipMap.put(type.image, aCase != null ? aCase.upperLimitValue : -1) ;
    }
    GuiShapeIconRuleObserver observer = new GuiShapeIconRuleObserver(view, shape.getCell(), shape.getType(), shape.getThickness(), shape.getColor(), shape.getMargin(), shape.isFill(), shape.area, itemClipMap);
    ManagerFactory.getTemplateManager().registerObserver(observer, element, instance, null);
    return observer;
  }

  /**
   * The observer takes the view, both areas, the icon, the clipping flag and the wrapped cells. A
   * non-null caseSet is passed on to the template manager's registration.
   */
  public static IconRuleObserver createAndRegisterIconObserver(final Area baseArea, final Area customArea,
      final GuiElement element,
      final TemplateInstance instance, final ImageView view, final String icon, boolean noClip, CaseSet caseSet, ArrayList<GuiCellDynamic> wrappedCells)
  {
    final GuiElementIconRuleObserver observer = new GuiElementIconRuleObserver(
        customArea, view, baseArea, icon, noClip, wrappedCells);
    ManagerFactory.getTemplateManager().registerObserver(observer, element, instance, caseSet);
    return observer;
  }

  /**
   * Variant for slider fillings. The slider type tells GuiSliderIconRuleObserver how to render,
   * and it is registered without a CaseSet.
   */
  public static IconRuleObserver createAndRegisterIconObserverFilling(final Area baseArea,
      final Area customArea,
      final GuiElement element,
      final TemplateInstance instance, final ImageView view, final String icon, boolean noClip, GuiSlider.TemplateSliderType type)
  {
    final GuiSliderIconRuleObserver observer = new GuiSliderIconRuleObserver(
        customArea, view, baseArea, icon, noClip, type);
    ManagerFactory.getTemplateManager().registerObserver(observer, element, instance);
    return observer;
  }

  /**
   * Wires a text view to rule-driven text updates through a GuiElementTextRuleObserver.
   */
  public static void createAndRegisterTextObserver(final GuiElement element,
      final TemplateInstance instance, final TextView view)
  {
    final GuiElementTextRuleObserver observer = new GuiElementTextRuleObserver(view);
    ManagerFactory.getTemplateManager().registerObserver(observer, element, instance);
  }

  /**
   * Rearranges a compact timestamp string into dotted and colon-separated groups. Null or empty
   * input gives "". Non-empty input needs at least 14 characters, or substring throws.
   */
  public static String decypherTimestamp(String beacon)
  {
    if (beacon == null || beacon.length() == 0)
    {
      return "";
    }
    // Characters 0-3 become the last dotted group, 4-5 the middle and 6-7 the first, followed by
    // 8-9, 10-11 and 12-13 joined by colons. For example, "AAAABBCCDDEEFF" becomes "CC.BB.AAAA
    // DD:EE:FF".
    String result = beacon.substring(6, 8) + "." + beacon.substring(4, 6) + "."
        + beacon.substring(0, 4) + " "
        + beacon.substring(8, 10) + ":" + beacon.substring(10, 12) + ":"
        + beacon.substring(12, 14);
    return result;

  }

  /**
   * Creates a horizontal or vertical list view, positions it at area through margins, adds it to
   * parent and returns it. The caller attaches the adapter.
   */
  public static AdapterView<?> drawList(final Area area, final CustomGridLayout parent,
      boolean horizontal)
  {
    final AdapterView<?> view;
    if (horizontal)
    {
      view = new HorizontalListView(HomeServerActivity.getInstance(), null);
    }
    else
    {
      view = new CustomListView(HomeServerActivity.getInstance());
    }

    view.setLayoutParams(CustomGridLayout.getNewLayoutParams(area.width, area.height));
    ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin = area.y;
    ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin = area.x;

    parent.addView(view);
    return view;

  }

  /**
   * Dispatches by model type to the matching GridUiElementBuilder method. It never returns null: a
   * blank View is returned when nothing was drawn.
   */
  public static View drawUiElement(final GuiElement elementToBeDrawn,
      final ViewGroup viewToDrawIn)
  {
    Log.d(TAG, "+ drawGuiText\n" +
        "> elementToBeDrawn = %1$s\n" +
        "> viewToDrawIn     = %2$s",
        elementToBeDrawn,
        viewToDrawIn);

    View retval = null;
    // A null parent, null element or element without an area skips drawing, and the method falls
    // through to the blank placeholder.
    if (viewToDrawIn != null
        && elementToBeDrawn != null
        && elementToBeDrawn.area != null)
    {
      // The first matching instanceof wins. If one model class extends another, its place in this
      // chain decides which builder runs. Only images and texts receive the handler map.
      if (elementToBeDrawn instanceof GuiImage)
      {
        retval = GridUiElementBuilder.drawGuiImage(elementToBeDrawn,
            viewToDrawIn, elementHandlers);
      }
      else if (elementToBeDrawn instanceof GuiBackground)
      {
        retval = GridUiElementBuilder.drawGuiBackground(elementToBeDrawn,
            viewToDrawIn);
      }
      else if (elementToBeDrawn instanceof GuiEdit)
      {
        retval = GridUiElementBuilder.drawGuiEdit(elementToBeDrawn,
            viewToDrawIn);
      }
      else if (elementToBeDrawn instanceof GuiText)
      {
        retval = GridUiElementBuilder.drawGuiText(elementToBeDrawn,
            viewToDrawIn, elementHandlers);
      }
      else if (elementToBeDrawn instanceof GuiButton)
      {
        retval = GridUiElementBuilder.drawGuiButton(elementToBeDrawn,
            viewToDrawIn);
      }
      else if (elementToBeDrawn instanceof GuiArea)
      {
        retval = GridUiElementBuilder.drawGuiArea(elementToBeDrawn,
            viewToDrawIn);
      }
      else if (elementToBeDrawn instanceof GuiShape)
      {
        retval = GridUiElementBuilder.drawGuiShape(elementToBeDrawn,
            viewToDrawIn);
      }
    }

    if (retval == null)
    {
      // The placeholder lets callers add or tag the result without null checks. buildUi, however,
      // casts button results to CustomGridLayout.
      retval = new View(HomeServerActivity.getInstance());
    }

    if (elementToBeDrawn != null)
    {
      final String id = elementToBeDrawn.id;
      // The element id is stored as the view tag, so views can later be found by element id.
      retval.setTag(id);
    }

    // When the settings manager's test_Bunt flag is set, every drawn view gets a random background
    // colour.
    if (ManagerFactory.getSettingsManager().test_Bunt())
    {
      retval.setBackgroundColor(ViewUtils.getRandomColor());
    }

    Log.d(TAG, "- drawGuiText\n" +
        "> retval           = %1$s",
        retval);
    return retval;
  }

  /**
   * Creates a positioned CustomGridLayout for area. Unlike addOnClickOverlay, it is neither added
   * to a parent nor given a listener or background.
   */
  public static CustomGridLayout generateCustomGridLayoutView(final Area area)
  {
    final CustomGridLayout customLayout = new CustomGridLayout(
        HomeServerActivity.getInstance());
    customLayout.setLayoutParams(new FrameLayout.LayoutParams(area.width, area.height));
    ((FrameLayout.LayoutParams) customLayout.getLayoutParams()).topMargin = area.y;
    ((FrameLayout.LayoutParams) customLayout.getLayoutParams()).leftMargin = area.x;
    return customLayout;
  }

  private void addUiElementHandler(final AbstractUiElementHandler theHandler)
  {
    elementHandlers.put(theHandler.getName(), theHandler);
  }

  /**
   * Rebuilds the whole screen and returns the new root layout. Each call replaces the integrator,
   * popup builder, root layout and connection-lost lists, so references held from an earlier build
   * go stale.
   */
  public View buildUi(final int parentWidth, final int parentHeight, boolean use2Q)
  {
    if (use2Q && this.design2Q != null)
    {
      // Each call with use2Q set switches designs when a second design exists. Starting from
      // design, the first such call draws design2Q and the next draws design again.
      this.actualDesign = this.actualDesign == this.design ? this.design2Q: this.design;
    }
    integrator = new UiIntegrator(parentWidth, parentHeight, this.actualDesign, this.pluginDesign);
    if (mainLayout != null)
    {
      // Children of the previous root are removed before it is replaced.
      mainLayout.removeAllViews();
    }
    mainLayout = new CustomGridLayout(HomeServerActivity.getInstance());
    mainLayout.setLayoutParams(new ViewGroup.LayoutParams(parentWidth, parentHeight));

    popupBuilder = new PopupBuilder(integrator);

    connectionLostElements = new ArrayList<GuiElement>();
    connectionLostElementViews = new ArrayList<View>();

    final GridUiController gridUiController = GridUiController.getInstance();

    // Elements are drawn in the integrator's order. Each button's overlay is added right after the
    // button's own views, so it sits above them.
    for (GuiElement element : integrator.getDesign())
    {
      View elementView = new View(HomeServerActivity.getInstance());
      // The two connection-lost ids, compared case-insensitively, are not drawn here. They are
      // kept for signalLost, and elementView stays an unattached placeholder.
      if (!"no_con_overlay".equalsIgnoreCase(element.id)
          && !"no_con_overlay_icon".equalsIgnoreCase(element.id))
      {
        elementView = drawUiElement(element, mainLayout);
      }
      else
      {
        connectionLostElements.add(element);
      }

      if (element instanceof GuiButton)
      {
        // This cast requires that the button was drawn as a CustomGridLayout.
        final CustomGridLayout md = (CustomGridLayout) elementView;

        // The back button is recorded twice in navMenuButtons: once as the drawn view and once as
        // its click overlay under NAV_BTN_BACK_CLICK.
        if (GridUiController.NAV_BTN_BACK.equals(element.id))
        {
          final GridUiController controller = GridUiController.getInstance();
          controller.navMenuButtons.put(GridUiController.NAV_BTN_BACK, md);
          CustomOnClickListener onClickListener = new CustomOnClickListener() {
            @Override
            public void afterClick(View v) {
              closePopup();
              ConnectionEvent.Type lastConnectionEvent = ManagerFactory.getHomeServerManager().getLastConnectionEvent();
              // An unfinished connection attempt is cancelled before leaving the page. With no
              // event recorded yet, nothing is cancelled.
              if (lastConnectionEvent != null && ! ConnectionEvent.Type.CONNECTED.equals(lastConnectionEvent))
              {
                ManagerFactory.getHomeServerManager().cancelConnect();
              }
              controller.handleBackButton();
            }};
          CustomGridLayout clickOverlay = addOnClickOverlay(onClickListener, mainLayout,
              element.area != null ? element.area : new Area(),
              ((GuiButton) element).onClickOverlay);
          gridUiController.navMenuButtons.put(GridUiController.NAV_BTN_BACK_CLICK, clickOverlay);
        }
        else if (GridUiController.NAV_BTN_MENU.equals(element.id))
        {
          gridUiController.navMenuButtons.put(GridUiController.NAV_BTN_MENU, md);
          // A copy of the menu button with the localized "#PLUGINS" text is drawn as a second view
          // and stored under NAV_BTN_PLUGIN, alongside the original menu button view.
          final GuiButton guiButton = new GuiButton((GuiButton) element);
          guiButton.text = ManagerFactory.getLanguageManager().getLocalization("#PLUGINS");
          final View view = drawUiElement(guiButton, mainLayout);
          final CustomGridLayout pluginLabel = (CustomGridLayout) view;
          gridUiController.navMenuButtons.put(GridUiController.NAV_BTN_PLUGIN, pluginLabel);

          CustomOnClickListener onClickListener = new CustomOnClickListener() {
            @Override
            public void afterClick(View v) {
              closePopup();
              gridUiController.handleMenuButton();
            }};
          CustomGridLayout clickOverlay = addOnClickOverlay(onClickListener, mainLayout,
              element.area != null ? element.area : new Area(),
              ((GuiButton) element).onClickOverlay);
          gridUiController.navMenuButtons.put(GridUiController.NAV_BTN_MENU_CLICK, clickOverlay);
        }
        else if ("nav_system".equals(element.id))
        {
          // The system button gets an overlay only. Nothing for it is stored in navMenuButtons.
          addOnClickOverlay(new OnSystemClicked(), mainLayout,
              element.area != null ? element.area : new Area(),
              ((GuiButton) element).onClickOverlay);
        }
        else if (GridUiController.NAV_BTN_FAV.equals(element.id))
        {
          gridUiController.navMenuButtons.put(GridUiController.NAV_BTN_FAV, md);
          // The listener keeps md so it can put that same view back into navMenuButtons when
          // tapped.
          CustomGridLayout clickOverlay = addOnClickOverlay(new OnFavoritesClicked(md), mainLayout,
              element.area != null ? element.area : new Area(),
              ((GuiButton) element).onClickOverlay);
          gridUiController.navMenuButtons.put(GridUiController.NAV_BTN_FAV_CLICK, clickOverlay);
        }
        else
        {
          // Buttons with any other id get an overlay whose only effect is closing an open popup.
          CustomOnClickListener onClickListener = new CustomOnClickListener() {
            @Override
            public void afterClick(View view) {
              closePopup();
            }
          };

          addOnClickOverlay(onClickListener, mainLayout,
            element.area != null ? element.area : new Area(),
            ((GuiButton) element).onClickOverlay);
        }
      }
    }

    // Content is only attached when the presenter singleton exists. The presenter is reset first,
    // then given the content area and one plugin view per plugin area of this integrator.
    if (GridContentPresenter.getInstance() != null)
    {
      GridContentPresenter.getInstance().resetPresenter();
      GridContentPresenter.getInstance().appendContentList(integrator.getContentArea(), mainLayout);
      for (Area a : integrator.getPluginAreas())
      {
        GridContentPresenter.getInstance().addPluginView(a, mainLayout, ManagerFactory.getClientPluginManager().getPluginInstances());
      }
    }

    return mainLayout;
  }

  /**
   * popupBuilder is null until the first buildUi, so taps before then do nothing here.
   */
  private void closePopup()
  {
    if (popupBuilder != null)
      popupBuilder.closePopup();
  }

  public UiIntegrator getIntegrator()
  {
    return integrator;
  }

  public View getMainLayout()
  {
    return mainLayout;
  }

  /**
   * True only when the constructor loaded a design by id from pluginButtonDesign.
   */
  public boolean has2QDesign()
  {
    return design2Q != null;
  }

  /**
   * The overlay views are only hidden, not removed, so the next signalLost(true) can show them
   * again without redrawing.
   */
  public void hideConnectionLostOverlay()
  {
    if (connectionLostElementViews.size() != 0)
    {
      for (View v : connectionLostElementViews)
      {
        v.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Reference comparison. It is true after an odd number of switching buildUi calls.
   */
  public boolean isIn2QDesign()
  {
    return this.actualDesign == this.design2Q;
  }

  /**
   * The dialog is built on the UI thread, and nothing happens if no activity instance exists.
   * Shaking is turned off while it is open and turned back on only by the OK button.
   */
  public void showNoFavouritesDialog()
  {
    final HomeServerActivity activity = HomeServerActivity.getInstance();
    if (activity != null)
    {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
          ManagerFactory.getSettingsManager().shakingEnabled(false);
          final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
          alertDialog.setMessage(ManagerFactory.getLanguageManager().getLocalization("#NoFavourites"));
          alertDialog.setButton(ManagerFactory.getLanguageManager().getLocalization("#OK"),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                  ManagerFactory.getSettingsManager().shakingEnabled(true);
                }
              });
          alertDialog.show();

          // Applied after show(), once the dialog has created its views.
          FontUtils.applyFontFace(alertDialog);
        }
      });
    }
  }

  /**
   * This overload uses popupBuilder without a null check, so buildUi must have run first. The
   * popup is shown over the complete content within mainLayout.
   */
  public void showPopup(TemplateInstance instance, final String contentList,
      final ViewGroup element)
  {
    popupBuilder.showPopupOnCompleteContent(instance, contentList, mainLayout, element);
  }

  /**
   * Shows a popup anchored to elementArea inside element. Before any buildUi it does nothing.
   */
  public void showPopup(TemplateInstance instance, final String contentList,
      final ViewGroup element,
      final Area elementArea)
  {
    if (popupBuilder != null)
    {
      popupBuilder.showPopup(instance, contentList, element, elementArea);
    }
  }

  /**
   * With show true, the navigation buttons are updated, then the overlay is drawn the first time
   * and re-shown afterwards. It is skipped entirely while the system page is shown. With show
   * false, the overlay is hidden and the buttons are updated.
   */
  public void signalLost(final boolean show)
  {
    final GridUiController ctrl = GridUiController.getInstance();
    if (show)
    {
      ctrl.manageNaviButtonsEnabled();
      // draw "no con overlay", unless on system page
      if (!systemIsShown)
      {
        // The views list is empty only until the first draw after a buildUi. Before any buildUi,
        // connectionLostElements is null and nothing is drawn.
        if (connectionLostElements != null && connectionLostElementViews.size() == 0)
        {
          for (GuiElement ele : connectionLostElements)
          {
            View v = drawUiElement(ele, mainLayout);
            if (v != null)
            {
              // Prevent passing through for screen-covering elements
              v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event)
                {
                  // Returning true consumes every touch, so taps never reach the views underneath
                  // the overlay.
                  return true;
                }
              });
            }
            connectionLostElementViews.add(v);
          }
        }
        else if (connectionLostElementViews.size() != 0)
        {
          for (View v : connectionLostElementViews)
          {
            v.setVisibility(View.VISIBLE);
            // Bringing each view to the front keeps the overlay above views added to the same
            // parent after it was first drawn.
            v.getParent().bringChildToFront(v);
          }
        }
      }
    }
    else
    // hide connection overlay
    {
      hideConnectionLostOverlay();
      ctrl.manageNaviButtonsEnabled();
    }
  }

  /**
   * Lists every field; the embedded designs and views print through their own toString.
   */
  @Override
  public String toString()
  {
    return "GridUiBuilder{" +
        "\nsuper=" + super.toString() +
        ",\npluginDesign=" + pluginDesign +
        ",\ndesign=" + design +
        ",\nsystemIsShown=" + systemIsShown +
        ",\nactualDesign=" + actualDesign +
        ",\nconnectionLostElements=" + connectionLostElements +
        ",\nconnectionLostElementViews=" + connectionLostElementViews +
        ",\ndesign2Q=" + design2Q +
        ",\nintegrator=" + integrator +
        ",\nmainLayout=" + mainLayout +
        ",\npopupBuilder=" + popupBuilder +
        '}';
  }

  /**
   * Click handler for the favourites button. It keeps the button view it was created with.
   */
  private class OnFavoritesClicked extends CustomOnClickListener
  {
    private final CustomGridLayout button;

    private OnFavoritesClicked(CustomGridLayout button)
    {
      this.button = button;
    }

    @Override
    public void afterClick(final View view)
    {
      final GridUiController controller = GridUiController.getInstance();
      closePopup();
      // Puts this builder's button view back under NAV_BTN_FAV before switching to the favourites
      // page.
      controller.navMenuButtons.put(GridUiController.NAV_BTN_FAV, button);
      controller.showNewContent(PageType.Favourites);
    }

    @Override
    public String toString()
    {
      final StringBuilder sb = new StringBuilder(100);
      sb.append(TAG).append("{");
      sb.append("super=").append(super.toString());
      sb.append(", button=").append(button);
      sb.append('}');
      return sb.toString();
    }
  }

  /**
   * Click handler for the system button. Like the back button, it cancels an unfinished connection
   * attempt before switching pages.
   */
  private class OnSystemClicked extends CustomOnClickListener {

    @Override
    public void afterClick(View v) {
      GridUiController controller = GridUiController.getInstance();
      closePopup();
      ConnectionEvent.Type lastConnectionEvent = ManagerFactory.getHomeServerManager().getLastConnectionEvent();
      // When no connection event has been recorded, nothing is cancelled and the system page is
      // shown directly.
      if (lastConnectionEvent != null && ! ConnectionEvent.Type.CONNECTED.equals(lastConnectionEvent))
      {
        ManagerFactory.getHomeServerManager().cancelConnect();
      }
      controller.showNewContent(PageType.System);
    }

  }

}
