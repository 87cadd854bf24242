/*
 * Gathers int constants, each a direct alias of one R.id value, so screens and views can name
 * layout views through this one class. Nothing is computed, and the class cannot be instantiated.
 */
package app.navigation;

import com.re.mibandmaps.R;

/**
 * View ids of the layouts, under the names the screens and views use.
 */
public final class ViewIds {

    /**
     * The private constructor keeps the class a pure holder of static ids.
     */
    private ViewIds() {
    }

    /**
     * The upper-case block covers main-screen entries such as SERVICE_BUTTON and the help,
     * configuration, info and test layouts that MainActivityTest expects at start; a field's
     * spelling tells nothing about its value beyond the R.id it names.
     */
    public static final int CAR_CHECKBOX = R.id.car_checkbox;
    public static final int CONFIGURATION_LAYOUT = R.id.configuration_layout;
    public static final int CONTACT_DEVELOPER = R.id.contact_developer;
    public static final int FAQ = R.id.faq;
    public static final int HELP_LAYOUT = R.id.help_layout;
    public static final int INFO_LAYOUT = R.id.info_layout;
    public static final int LANGUAGE_LIST = R.id.language_list;
    public static final int MI_FIT_CONFIGURATION = R.id.mi_fit_configuration;
    public static final int NAVIGATION_DESCRIPTION = R.id.navigation_description;
    public static final int RESTART_SETUP = R.id.restart_setup;
    public static final int SERVICE_BUTTON = R.id.service_button;
    public static final int TEST_LAYOUT = R.id.test_layout;
    public static final int WALK_CHECKBOX = R.id.walk_checkbox;
    public static final int advanced_mode_button = R.id.advanced_mode_button;
    public static final int advanced_options_scroll = R.id.advanced_options_scroll;
    public static final int advanced_text_edit = R.id.advanced_text_edit;
    /**
     * In the tests, Back on the first onboarding step finishes IntroductionActivity with
     * RESULT_CANCELED and no result intent.
     */
    public static final int backButton = R.id.backButton;
    public static final int background_service_notification = R.id.background_service_notification;
    public static final int bandImage = R.id.bandImage;
    /**
     * bandList and band_list are two separate ids: the tests use the first for the onboarding band
     * list and the second for the list opened from the configuration screen, so they cannot be
     * merged.
     */
    public static final int bandList = R.id.bandList;
    public static final int bandSelectedText = R.id.bandSelectedText;
    public static final int band_list = R.id.band_list;
    public static final int band_selection = R.id.band_selection;
    public static final int checkbox_address = R.id.checkbox_address;
    public static final int checkbox_arrive_time = R.id.checkbox_arrive_time;
    public static final int checkbox_direction = R.id.checkbox_direction;
    public static final int checkbox_distance_remaining = R.id.checkbox_distance_remaining;
    public static final int checkbox_time_remaining = R.id.checkbox_time_remaining;
    public static final int dark_mode = R.id.dark_mode;
    /**
     * The three dark_mode_ options map in the tests to MODE_NIGHT_FOLLOW_SYSTEM, MODE_NIGHT_YES
     * and MODE_NIGHT_NO for auto, dark and light.
     */
    public static final int dark_mode_auto = R.id.dark_mode_auto;
    public static final int dark_mode_dark = R.id.dark_mode_dark;
    public static final int dark_mode_light = R.id.dark_mode_light;
    public static final int directionDisplayOptionsItem = R.id.directionDisplayOptionsItem;
    public static final int directionTypeItem = R.id.directionTypeItem;
    public static final int direction_type_radio_graphic_arrows = R.id.direction_type_radio_graphic_arrows;
    public static final int direction_type_radio_textual_directions = R.id.direction_type_radio_textual_directions;
    public static final int distanceToNotifyItem = R.id.distanceToNotifyItem;
    public static final int distance_options_list = R.id.distance_options_list;
    public static final int faq_list = R.id.faq_list;
    public static final int language = R.id.language;
    public static final int mapsText = R.id.mapsText;
    public static final int miFitConfigurationButton = R.id.miFitConfigurationButton;
    public static final int navigationTypeItem = R.id.navigationTypeItem;
    /**
     * The tests search nextButton only inside the onboarding step on screen, not across the whole
     * activity.
     */
    public static final int nextButton = R.id.nextButton;
    public static final int notificationSettingsButton = R.id.notificationSettingsButton;
    public static final int notification_access = R.id.notification_access;
    public static final int notification_options = R.id.notification_options;
    /**
     * The resId_ fields alias generic ids that occur inside each settings row, so they must be
     * looked up from a row view; for example, the tests tap a row through its doubleContainer and
     * read its summary from secondaryText.
     */
    public static final int resId_checkbox = R.id.checkbox;
    public static final int resId_container = R.id.container;
    /**
     * In the tests, most rows are tapped on doubleContainer, but the background notification row
     * is tapped on container.
     */
    public static final int resId_doubleContainer = R.id.doubleContainer;
    public static final int resId_headerText = R.id.headerText;
    public static final int resId_image = R.id.image;
    public static final int resId_imageCheckbox = R.id.imageCheckbox;
    public static final int resId_imageContainer = R.id.imageContainer;
    public static final int resId_imageHeaderText = R.id.imageHeaderText;
    public static final int resId_primaryText = R.id.primaryText;
    public static final int resId_secondaryText = R.id.secondaryText;
    public static final int resId_text = R.id.text;
    public static final int simple_mode_button = R.id.simple_mode_button;
    public static final int simple_options_layout = R.id.simple_options_layout;
    public static final int units = R.id.units;
}
