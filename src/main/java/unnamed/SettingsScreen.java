/*
 * Builds a scrolled settings form on a ScrollCanvas, keeps its values in static fields and stores
 * them as record 1 of the RMS store "Settings". The constructor lays out the items top to bottom,
 * then loadSettings reads the record, or writes defaults, and pushes the values into the items
 * through applySettings. handleKey gives keys to the focused entry of items first and otherwise
 * moves focus. handleAction and handleItemChanged turn field edits into signed latitude and
 * longitude and call updatePlace or fetchLocation, which asks the PlaceSelector for a name and,
 * when none is known, searches on a background thread. applyChanges copies the items back and
 * saves the record, and the getters read the saved values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import SunMoon.SunMoonMain;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsScreen {

    public static ScrollCanvas appCanvas;
    public final PlaceSelector locator;

    /**
     * Running y position during layout; after the constructor or updatePlace it holds the total
     * content height given to setContentHeight.
     */
    private static int nextY;
    /**
     * Open only inside loadSettings and saveSettings; closeStore closes it and sets it back to
     * null.
     */
    private static RecordStore store;
    /**
     * True between show and hide; applySettings touches the image, and updatePlace the content
     * height, only while it is set.
     */
    private static boolean active;

    /**
     * Values that saveSettings writes: captureSettings fills them from the items, applySettings
     * from a loaded record or the defaults.
     */
    private static boolean bgImageSaved;
    private static boolean currentDateSaved;
    private static int tzOffset;
    private static long savedDate;
    private static boolean summerTime;
    /**
     * Signed: negative when eastWestItem is checked, and a value of 0 checks it.
     */
    private static int longitude;
    /**
     * Signed: negative when northSouthItem is unchecked; 0 or more checks it.
     */
    private static int latitude;
    private static int savedCountryIndex;
    private static int savedCityOffset;

    /**
     * Index into items of the focused entry; handleKey keeps it in 0..9.
     */
    private static byte selectedItem;

    /**
     * Ten focusable entries in screen order; the title and the three labels are not in it.
     */
    private static BaseItem[] items;
    private static CheckBox bgImageItem;
    private static CheckBox currentDateItem;
    private static DateField dateField;
    private static DateField liveDateField;
    private static CheckBox summerItem;
    private static TimeZoneField offsetItem;
    private static TextItem placeItem;
    private static CheckBoxItem northSouthItem;
    private static TimeEntryField latItem;
    private static CheckBoxItem eastWestItem;
    private static TimeEntryField lonItem;

    /**
     * timedOut and fetchStart are written to and read from the record, so checkTimeout counts from
     * the stored start time rather than from this run.
     */
    public boolean timedOut;
    public boolean fetching;
    public long fetchStart;
    /**
     * Zero turns the timeout check off; see checkTimeout.
     */
    private long timeoutMillis;
    /**
     * Locator version the saved country and city indices belong to; applySettings compares it with
     * locator.getVersion().
     */
    private byte locatorState;

    public static TextLabel titleLabel;
    public static TextLabel locationLabel;
    public static TextLabel longLabel;
    public static TextLabel latLabel;
    /**
     * True after updatePlace found no name, so a second miss skips the relayout.
     */
    public static boolean unknownPlace;
    public static StringBuffer placeName;

    /**
     * Coordinates the running or last search was started with; applySettings sets them to
     * 0x7FFFFFFF.
     */
    private static int fetchedLat;
    private static int fetchedLon;
    /**
     * At most one search thread is kept; fetchLocation joins the old one before starting another.
     */
    public static Thread fetchThread;

    /**
     * Creates and positions every item, focuses slot 0, then loads the stored settings, which
     * writes a default record if none exists.
     */
    public SettingsScreen(ScrollCanvas canvas, PlaceSelector selector, long timeout) {
        locator = selector;
        fetching = false;
        active = false;
        timedOut = false;
        appCanvas = canvas;
        timeoutMillis = timeout;
        items = new BaseItem[10];
        titleLabel = new TextLabel(appCanvas, "Settings", appCanvas.altFont, appCanvas.dimColor,
                0, appCanvas.height > 90 ? 4 : 0, 0);
        // Layout sums each item's getHeight() into nextY, and setTop() sets an item's top.
        nextY = titleLabel.getHeight();
        dateField = new DateField(appCanvas, nextY);
        // Shares its position with dateField but is not in items. paint draws it instead of
        // dateField while currentDateItem is checked.
        liveDateField = new DateField(appCanvas, nextY);
        items[0] = dateField;
        nextY += dateField.getHeight();
        summerItem = new CheckBox(appCanvas, nextY, "Summer time");
        summerItem.checked = false;
        items[1] = summerItem;
        nextY += summerItem.getHeight();
        offsetItem = new TimeZoneField(appCanvas, nextY);
        nextY += offsetItem.getHeight();
        items[2] = offsetItem;
        // Not focusable; its height changes with the place name, so updatePlace repositions
        // everything below it.
        locationLabel = new TextLabel(appCanvas, "Unknown location", appCanvas.focusColor, nextY);
        nextY += locationLabel.getHeight();
        unknownPlace = false;
        placeItem = new TextItem(appCanvas, "Get stored place", nextY, 0);
        nextY += placeItem.getHeight();
        placeItem.listener = this;
        items[3] = placeItem;
        latLabel = new TextLabel(appCanvas, "Laititude:", appCanvas.focusColor, nextY);
        nextY += latLabel.getHeight();
        northSouthItem = new CheckBoxItem(appCanvas, nextY, "North", "South");
        nextY += northSouthItem.getHeight();
        northSouthItem.listener = this;
        items[4] = northSouthItem;
        latItem = new TimeEntryField(appCanvas, nextY, false);
        nextY += latItem.getHeight();
        latItem.listener = this;
        items[5] = latItem;
        longLabel = new TextLabel(appCanvas, "Longitude:", appCanvas.focusColor, nextY);
        nextY += latLabel.getHeight();
        eastWestItem = new CheckBoxItem(appCanvas, nextY, "West", "East");
        nextY += eastWestItem.getHeight();
        eastWestItem.listener = this;
        items[6] = eastWestItem;
        lonItem = new TimeEntryField(appCanvas, nextY, true);
        nextY += lonItem.getHeight();
        lonItem.listener = this;
        items[7] = lonItem;
        currentDateItem = new CheckBox(appCanvas, nextY, "Current date");
        nextY += currentDateItem.getHeight();
        items[8] = currentDateItem;
        bgImageItem = new CheckBox(appCanvas, nextY, "Background image");
        bgImageItem.listener = this;
        items[9] = bgImageItem;
        // bgImageItem is built at the bottom, but its height joins the content only on an inverted
        // canvas, matching paint and handleKey, which leave it out otherwise.
        if (appCanvas.inverted) {
            nextY += bgImageItem.getHeight();
        }
        selectedItem = 0;
        items[selectedItem].focus();
        // Runs last because applySettings writes into the items created above.
        loadSettings();
    }

    /**
     * Shows the image as the check box says, sets the content height from the last layout and
     * refocuses at the top: slot 1 while current date is checked, since slot 0 is then hidden
     * behind liveDateField.
     */
    public final void show() {
        active = true;
        // The image follows the check box, which a restart sets from the saved settings.
        handleAction(bgImageItem);
        appCanvas.setContentHeight(nextY, 0);
        items[selectedItem].unfocus();
        selectedItem = 0;
        if (currentDateItem.checked) {
            selectedItem = 1;
        }
        items[selectedItem].focus();
    }

    /**
     * While current date is checked, liveDateField is set to the clock time on every paint, so the
     * shown date follows the device clock; dateField keeps the chosen date for when the box is
     * cleared.
     */
    public final void paint(Graphics g) {
        titleLabel.paint(g);
        if (appCanvas.inverted) {
            bgImageItem.paint(g);
        }
        currentDateItem.paint(g);
        if (currentDateItem.checked) {
            long now = System.currentTimeMillis();
            liveDateField.setMillis(now);
            liveDateField.drawField(g);
        } else {
            dateField.drawField(g);
        }
        summerItem.paint(g);
        offsetItem.paint(g);
        locationLabel.paint(g);
        placeItem.drawItem(g);
        latLabel.paint(g);
        northSouthItem.drawItem(g);
        latItem.paint(g);
        longLabel.paint(g);
        eastWestItem.drawItem(g);
        lonItem.paint(g);
    }

    /**
     * The hemisphere boxes flip the sign of the stored coordinate and start a search; the
     * coordinate fields rebuild the signed value from field and box but only look up a name;
     * placeItem switches the display to the locations screen.
     */
    public final void handleAction(BaseItem item) {
        if (item == bgImageItem) {
            if (bgImageItem.checked) {
                appCanvas.showImage();
                return;
            }
            appCanvas.hideImage();
            return;
        }
        if (item == northSouthItem) {
            latitude = -latitude;
            fetchLocation();
            return;
        }
        if (item == eastWestItem) {
            longitude = -longitude;
            fetchLocation();
            return;
        }
        if (item == latItem) {
            latitude = latItem.getPackedTime();
            if (!northSouthItem.checked) {
                latitude = -latitude;
            }
            updatePlace();
            return;
        }
        if (item == lonItem) {
            longitude = lonItem.getPackedTime();
            if (eastWestItem.checked) {
                longitude = -longitude;
            }
            updatePlace();
            return;
        }
        if (item == placeItem) {
            appCanvas.app.setDisplay(SunMoonMain.LOCS_SCREEN);
        }
    }

    /**
     * Same sign rule as readCoordinates, but ends in fetchLocation, which can start a background
     * search when no name is known.
     */
    public final void handleItemChanged(BaseItem item) {
        if (item == latItem) {
            latitude = latItem.getPackedTime();
            if (!northSouthItem.checked) {
                latitude = -latitude;
            }
            fetchLocation();
        }
        if (item == lonItem) {
            longitude = lonItem.getPackedTime();
            if (eastWestItem.checked) {
                longitude = -longitude;
            }
            fetchLocation();
        }
    }

    public final boolean handleKey(int key) {
        // The focused item gets the key first; only a key it does not consume can move focus.
        // Returns true when the key was consumed or focus moved.
        if (items[selectedItem].handleKey(key)) {
            return true;
        }
        byte prevIndex = selectedItem;
        boolean moved = false;
        // UP moves back. The skip of slot 0 runs before the wrap, e.g. from 1 with the
        // date checked: 0, then -1, then 9, then 8 if not inverted.
        if (key == Canvas.UP) {
            selectedItem--;
            moved = true;
            if (selectedItem == 0 && currentDateItem.checked) {
                selectedItem--;
            }
            if (selectedItem < 0) {
                selectedItem = 9;
            }
            if (selectedItem == 9 && !appCanvas.inverted) {
                selectedItem--;
            }
        }
        // DOWN moves forward. The skip of slot 9 runs before the wrap, e.g. from 8 when not
        // inverted: 9, then 10, then 0, then 1 if the date is checked.
        if (key == Canvas.DOWN) {
            selectedItem++;
            if (selectedItem == 9 && !appCanvas.inverted) {
                selectedItem++;
            }
            if (selectedItem > 9) {
                selectedItem = 0;
            }
            moved = true;
            if (selectedItem == 0 && currentDateItem.checked) {
                selectedItem++;
            }
        }
        if (moved) {
            items[prevIndex].unfocus();
            items[selectedItem].focus();
            scrollToSelected(true);
        }
        return moved;
    }

    /**
     * Adjusts the scroll so the focused item, plus one font line below it, is on screen; the
     * boolean is not read.
     */
    private void scrollToSelected(boolean animate) {
        int itemY = items[selectedItem].getTop();
        int itemBottom = items[selectedItem].getHeight();
        // The first and last reachable slots snap to the top or to maxScroll, so the title above
        // slot 0 is shown too.
        if (selectedItem == 0 || (selectedItem == 1 && currentDateItem.checked)) {
            appCanvas.scrollTo(0);
        }
        if (selectedItem == 9 || (selectedItem == 8 && !appCanvas.inverted)) {
            appCanvas.scrollTo(appCanvas.maxScroll);
        }
        // Read back after the possible snap, so the fine adjustment starts from the new offset.
        int scroll = appCanvas.scrollOffset;
        int maxScroll = appCanvas.maxScroll;
        int offset = itemY - scroll;
        int end = offset + itemBottom + appCanvas.fontHeight;
        // Steps one pixel at a time, e.g. itemY 120, height 20, fontHeight 15, scroll 0, canvas
        // height 130: offset 120, end 155, so the second loop runs 25 times to scroll 25.
        while (offset < 0 && scroll != 0) {
            scroll--;
            offset++;
        }
        while (end > appCanvas.height) {
            // Stops before the item top would leave the screen or past maxScroll, so a tall item
            // shows its top first.
            if (offset <= 0 || scroll >= maxScroll) {
                break;
            }
            scroll++;
            offset--;
            end--;
        }
        appCanvas.scrollTo(scroll);
    }

    /**
     * Sticky: once it returns true it stays true until timeoutMillis is 0. The start time is taken
     * on the first call if none is stored; with timeoutMillis 60000 and fetchStart 1000 it turns
     * true once the clock passes 61000.
     */
    private boolean checkTimeout() {
        if (timeoutMillis == 0L) {
            timedOut = false;
            fetchStart = 0L;
            return false;
        }
        if (timedOut) {
            return true;
        }
        if (fetchStart == 0L) {
            fetchStart = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        if (now > fetchStart + timeoutMillis) {
            timedOut = true;
            return true;
        }
        timedOut = false;
        return false;
    }

    /**
     * Fills the items with defaults (current date on, offset 0, no summer time, coordinates 0,0,
     * locator entry 0,0) and saves them as a new record.
     */
    private void loadDefaults() {
        timedOut = false;
        fetching = true;
        fetchStart = System.currentTimeMillis();
        locatorState = locator.getVersion();
        boolean bgEnabled = true;
        // The background image is on by default only on an inverted canvas with more than 4096
        // colours.
        if (!appCanvas.inverted || appCanvas.colorCount <= 4096) {
            bgEnabled = false;
        }
        // Matching the current version makes applySettings restore entry 0,0 instead of starting a
        // search.
        locatorState = locator.getVersion();
        applySettings(bgEnabled, 0L, true,
                0, false,
                0, 0,
                0, 0);
        // loadSettings has the store open; saveSettings opens and closes it again.
        closeStore();
        saveSettings();
    }

    private void applySettings(boolean bgEnabled, long time, boolean useCurrentTime,
            int tzValue, boolean summer, int longValue, int latValue, int countryIndex, int cityOffset) {

        checkTimeout();
        applyCoordinates(longValue, latValue);
        // Makes the same-pair check in fetchLocation fail for any running search unless both
        // coordinates equal 0x7FFFFFFF.
        fetchedLon = 0x7FFFFFFF;
        fetchedLat = 0x7FFFFFFF;
        // Saved indices count only for the locator version they were saved with; otherwise the
        // entry resets to 0,0 and a search by coordinates picks the place.
        if (locatorState == locator.getVersion()) {
            savedCityOffset = cityOffset;
            savedCountryIndex = countryIndex;
            locator.selectEntry(savedCountryIndex, savedCityOffset);
            updatePlace();
        } else {
            savedCountryIndex = 0;
            savedCityOffset = 0;
            locator.selectEntry(savedCountryIndex, savedCityOffset);
            locatorState = locator.getVersion();
            fetchLocation();
        }

        summerItem.checked = summer;
        summerTime = summer;
        offsetItem.setOffset(tzValue);
        tzOffset = tzValue;
        currentDateItem.checked = useCurrentTime;
        currentDateSaved = useCurrentTime;
        savedDate = time;
        dateField.setMillis(time);
        bgImageItem.checked = bgEnabled;
        // When inactive only the check box is set; show later applies the image through
        // handleAction.
        if (active) {
            bgImageSaved = bgEnabled;
            if (bgEnabled) {
                appCanvas.showImage();
                return;
            }
            appCanvas.hideImage();
        }
    }

    /**
     * Sets the fields and signs from signed values: e.g. latitude -5 clears northSouthItem,
     * longitude 0 checks eastWestItem.
     */
    private void applyCoordinates(int longValue, int latValue) {
        latItem.setTime(latValue);
        latitude = latValue;
        if (latValue < 0) {
            northSouthItem.checked = false;
        } else {
            northSouthItem.checked = true;
        }

        lonItem.setTime(longValue);
        longitude = longValue;
        if (longValue <= 0) {
            eastWestItem.checked = true;
        } else {
            eastWestItem.checked = false;
        }
    }

    /**
     * Recomputes the signed pair from the fields; stores it and returns true only when either
     * value differs, so applyChanges searches only after an edit.
     */
    private boolean coordinatesChanged() {
        int latVal = latItem.getPackedTime();
        if (!northSouthItem.checked) {
            latVal = -latVal;
        }
        int lonVal = lonItem.getPackedTime();
        if (eastWestItem.checked) {
            lonVal = -lonVal;
        }
        if (latitude == latVal && longitude == lonVal) {
            return false;
        }
        latitude = latVal;
        longitude = lonVal;
        return true;
    }

    /**
     * Copies every item and the locator's selected entry into the saved fields just before
     * saveSettings writes them.
     */
    private void captureSettings() {
        checkTimeout();
        bgImageSaved = bgImageItem.checked;
        currentDateSaved = currentDateItem.checked;
        savedDate = dateField.toMillis();
        summerTime = summerItem.checked;
        tzOffset = offsetItem.getOffset();
        readCoordinates();
        savedCountryIndex = locator.getCountryIndex();
        savedCityOffset = locator.getCityOffset();
    }

    private void readCoordinates() {
        latitude = latItem.getPackedTime();
        if (!northSouthItem.checked) {
            latitude = -latitude;
        }
        longitude = lonItem.getPackedTime();
        if (eastWestItem.checked) {
            longitude = -longitude;
        }
    }

    /**
     * The store stays open into loadDefaults, which closes it before saving; a store error leaves
     * the items as they are.
     */
    private void loadSettings() {
        try {
            store = RecordStore.openRecordStore("Settings", true);
            if (store.getNumRecords() == 0) {
                loadDefaults();
            } else {
                // Only record 1 is used; the read order below must match the write order in
                // saveSettings.
                byte[] data = store.getRecord(1);
                if (data != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataInputStream dis = new DataInputStream(bais);
                        boolean timeOut = dis.readBoolean();
                        timedOut = timeOut;
                        long fetchStartVal = dis.readLong();
                        fetchStart = fetchStartVal;
                        boolean bgImage = dis.readBoolean();
                        long time = dis.readLong();
                        boolean useCurrent = dis.readBoolean();
                        int tz = dis.readInt();
                        boolean summer = dis.readBoolean();
                        int lon = dis.readInt();
                        int lat = dis.readInt();
                        locatorState = dis.readByte();
                        int countryIndex = dis.readInt();
                        int cityOffset = dis.readInt();
                        applySettings(bgImage, time, useCurrent, tz, summer, lon, lat, countryIndex, cityOffset);
                        dis.close();
                    } catch (IOException e) {
                        loadDefaults();
                    }
                } else {
                    loadDefaults();
                }
            }
        } catch (RecordStoreException e) {
            // ignore
        }
        closeStore();
    }

    /**
     * On a failed write the whole store is deleted, so the next loadSettings finds no records and
     * writes defaults.
     */
    private void saveSettings() {
        captureSettings();
        try {
            store = RecordStore.openRecordStore("Settings", true);
        } catch (RecordStoreException e) {
            return;
        }
        try {
            byte[] data;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeBoolean(timedOut);
                dos.writeLong(fetchStart);
                dos.writeBoolean(bgImageSaved);
                if (!currentDateSaved) {
                    dos.writeLong(savedDate);
                } else {
                    dos.writeLong(dateField.toMillis());
                }
                dos.writeBoolean(currentDateSaved);
                dos.writeInt(tzOffset);
                dos.writeBoolean(summerTime);
                dos.writeInt(longitude);
                dos.writeInt(latitude);
                dos.writeByte(locatorState);
                dos.writeInt(savedCountryIndex);
                dos.writeInt(savedCityOffset);
                data = baos.toByteArray();
                dos.close();
            } catch (IOException e) {
                // Turns the stream error into a RecordStoreException so one handler deletes the
                // store for both cases.
                throw new RecordStoreException();
            }
            // The first record added to a new store gets ID 1, which setRecord and loadSettings
            // use.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            try {
                store.closeRecordStore();
                RecordStore.deleteRecordStore("Settings");
            } catch (RecordStoreException ignore) {
                // ignore
            }
        }
        closeStore();
    }

    private void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                // ignore
            }
            store = null;
        }
    }

    public final void hide() {
        active = false;
    }

    public final void reloadSettings() {
        loadSettings();
    }

    public final void applyChanges() {
        if (coordinatesChanged()) {
            fetchLocation();
        }
        checkTimeout();
        saveSettings();
    }

    /**
     * In current-date mode returns the clock truncated to a whole day in UTC, e.g. 90000000 ms
     * gives 86400000.
     */
    public final long getDateMillis() {
        if (!currentDateSaved) {
            return savedDate;
        }
        long now = System.currentTimeMillis();
        return now - (now % 86400000L);
    }

    /**
     * Summer time adds 60 to the stored offset, e.g. 120 becomes 180.
     */
    public final long getTimeZoneOffset() {
        if (!summerTime) {
            return tzOffset;
        }
        return tzOffset + 60;
    }

    public final int getLatitude() {
        return latitude;
    }

    public final int getLongitude() {
        return longitude;
    }

    public final boolean isTimeoutEnabled() {
        if (timeoutMillis != 0L) {
            return true;
        }
        return false;
    }

    /**
     * Takes the locator's selected entry and its coordinates as the new place and relabels.
     */
    public final void onResume() {
        locator.hide();
        savedCountryIndex = locator.getCountryIndex();
        savedCityOffset = locator.getCityOffset();
        applyCoordinates(locator.getLongitude(), locator.getLatitude());
        updatePlace();
    }

    /**
     * Puts the locator back on the saved entry, dropping a selection made there.
     */
    public final void onPause() {
        locator.hide();
        locator.selectEntry(savedCountryIndex, savedCityOffset);
    }

    /**
     * Returns true when a name is known. The label can change height with its text, so every item
     * below it is moved and nextY recomputed.
     */
    public final boolean updatePlace() {
        placeName = locator.getPlaceName(longitude, latitude);
        if (placeName == null && unknownPlace) {
            return false;
        }
        if (placeName == null) {
            unknownPlace = true;
            locationLabel.setText("Unknown location");
        } else {
            unknownPlace = false;
            locationLabel.setText(placeName.toString());
        }
        nextY = locationLabel.getTop() + locationLabel.getHeight();
        placeItem.setTop(nextY);
        nextY += placeItem.getHeight();
        latLabel.setTop(nextY);
        nextY += latLabel.getHeight();
        northSouthItem.setTop(nextY);
        nextY += northSouthItem.getHeight();
        latItem.setTop(nextY);
        nextY += latItem.getHeight();
        longLabel.setTop(nextY);
        nextY += longLabel.getHeight();
        eastWestItem.setTop(nextY);
        nextY += eastWestItem.getHeight();
        lonItem.setTop(nextY);
        nextY += lonItem.getHeight();
        currentDateItem.setTop(nextY);
        nextY += currentDateItem.getHeight();
        if (appCanvas.inverted) {
            bgImageItem.setTop(nextY);
            nextY += bgImageItem.getHeight();
        }
        if (active) {
            // While hidden only the positions change; show sets the content height itself.
            appCanvas.setContentHeight(nextY, appCanvas.scrollOffset);
        }
        scrollToSelected(false);
        appCanvas.repaint();
        if (unknownPlace) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing further when a name is already known; otherwise aborts a search for other
     * coordinates and starts one for the current pair.
     */
    public final void fetchLocation() {
        if (locator.isSearching()) {
            // A search already running for the same pair is left alone.
            if (fetchedLon == longitude && fetchedLat == latitude) {
                return;
            }
            locator.requestAbort();
        }
        if (updatePlace()) {
            return;
        }
        fetchedLon = longitude;
        fetchedLat = latitude;
        // Waits for the previous thread, aborted above or finished, so two searches never run
        // together.
        if (fetchThread != null) {
            if (fetchThread.isAlive()) {
                try {
                    fetchThread.join();
                } catch (Exception e) {
                    // ignore
                }
            }
            fetchThread = null;
            System.gc();
        }
        fetchThread = new Thread() {
            private final SettingsScreen settings;
            {
                settings = SettingsScreen.this;
            }
            public final void run() {
                // The coordinates are read through static getters when the thread runs; the match
                // is selected only if they still equal the current pair, but the label is
                // refreshed in either case.
                if (settings.locator.searchCity(getFetchedLon(), getFetchedLat())) {
                    if (getFetchedLon() == getCurrentLongitude() && getFetchedLat() == getCurrentLatitude()) {
                        settings.locator.selectMatch();
                    }
                    settings.updatePlace();
                    appCanvas.repaint();
                }
            }
        };
        fetchThread.start();
    }

    /**
     * Read by the search thread to compare its pair with the current coordinates.
     */
    public static final int getFetchedLat() {
        return fetchedLat;
    }

    public static final int getFetchedLon() {
        return fetchedLon;
    }

    public static final int getCurrentLongitude() {
        return longitude;
    }

    public static final int getCurrentLatitude() {
        return latitude;
    }
}
