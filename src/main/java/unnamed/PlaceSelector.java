package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Country/city picker. Two WrappedText fields stacked: countries at top, cities below
// (loaded per country into a single byte[] for memory). The coordinates of the
// selected city are shown in a label below the fields.
// searchCity reverse-maps (longitude, latitude) to a matching city and its country.
public final class PlaceSelector {
  // load status triggers
  private static boolean loaded;
  /**
   * visible gates painting and the content-height updates; loaded is cleared whenever a data file
   * fails to read, and the exports then return 0, -1 or null.
   */
  private static boolean visible;

  // data store/labels 
  private final ScrollCanvas owner;
  private final WrappedText countryField; // Text input field for country entry
  private final WrappedText cityField;    // Text input field for city/town entry
  private static byte headerByte;         // Header byte of country.bin, reported as version
  private static byte[] countries;        // Byte array buffer to store country names
  private static int countryIndex;        // Offset of the selected country record
  private static byte[] cityData;         // Byte array buffer to store city names and lat/lon
  private static int cityFileLength;      // Total byte length of the city data in city.bin
  private static int cityTableSize;       // Initial size of the city buffer
  private static int cityOffset;          // Offset of the selected city record in cityData
  private static int cityDataLength;      // length of the relevant city table
  private static int matchCountry;        // Matched city country index
  private static int matchCity;           // Matched city data index
  /**
   * Targets are signed degrees<<16 | minutes<<8 | sub-minute byte, with east and north positive.
   * For example, 10°30' E is 0x0A1E00 and 51°30' S is -0x331E00.
   */
  private static int targetLongitude;     // long value of current desireable longitude
  private static int targetLatitude;      // lat value of current desireable latitude
  private static int lonKey;              // longitude packed as degrees in high byte, minutes in low 7 bits, 0x80 set for east
  private static int latKey;              // latitude packed as degrees in high byte, minutes in low 7 bits, 0x80 set for south
  private static int lonAdjusted;         // lonKey moved by one minute for truncated data
  private static int latAdjusted;         // latKey moved by one minute for truncated data
  private static boolean abortRequested;  // Set by another thread to stop current thread job
  private static boolean searching;       // whether searchCity method is being run
  private static TextLabel coordLabel;    // correctly formatted coordinate label
  private static TextLabel titleLabel;    //'Place Select' title

  public static StringBuffer nameBuffer; // City name output assembly buffer
  private static byte focusIndex; // 0: country field has focus, 1: city field has focus
  

  // allocates textLabels and zeros counters
  public PlaceSelector(ScrollCanvas owner) {
    // All state is static, so a new instance also resets the state every other instance sees.
    focusIndex = 0x00;
    abortRequested = true;
    loaded = true;
    visible = false;
    searching = false;
    this.owner = owner;
    countries = null;
    // Must run before the fields are built, since countryField takes the country array and its
    // length.
    loadCountries();
    int packOffset = 0;
    if (owner.height > 90)
      packOffset = 0x0008 >> 1;
    titleLabel = new TextLabel(owner, "Place Select", owner.altFont, owner.dimColor, 0, packOffset, 0);
    countryField = new WrappedText(owner, titleLabel.getHeight(), "Country:", countries, 2, 0, countries == null ? 0 : countries.length);
    cityField = new WrappedText(owner, 0, "Town/City:", null, 2, 0, 0);
    coordLabel = new TextLabel(owner, "Place Select", owner.focusColor, 0);
    // -1 never equals a field cursor, so loadCities and updateCoordinates below never take their
    // early return.
    countryIndex = -1;
    cityOffset = -1;
    cityDataLength = 0;
    // just leaves the country & city fields blank if data missing
    if (!loaded) return;
    loadCities();
    updateCoordinates();
  }
  // Hiding and showing
  public final void hide() { visible = false; }
  public final void show() {
    visible = true;
    matchCity = -1;
    matchCountry = -1;
    // Winds down any search still running on another thread.
    abortRequested = true;
    // Data that failed to read is read again; loaded stays clear while it is still missing.
    if (!loaded) {
      countryIndex = -1;
      if (loadCities()) updateCoordinates();
    }
    countryField.focus();
    cityField.unfocus();
    int fieldBottom = coordLabel.getTop() + coordLabel.getHeight();
    owner.setContentHeight(fieldBottom, 0);
    focusIndex = 0x00;
  }

  // Picker logic
  public final boolean selectEntry(final int country, final int city) {
    // country and city are byte offsets of records in countries and cityData, as getCountryIndex
    // and getCityOffset return them, not ordinal positions.
    if (countries == null) return false;
    if ((country < 0) || (country >= countries.length) || (!loaded)) return false;
    if (country != countryIndex) {
      // The country cursor moves before loadCities, which reads it; the city cursor is set only
      // after the new country's cities have replaced the field data.
      countryField.wrapLines(country);
      loadCities();
      cityField.wrapLines(city);
      updateCoordinates();
    } else if (city != cityOffset) {
      cityField.wrapLines(city);
      updateCoordinates();
    }
    return true;
  }
  public final boolean selectMatch() { return selectEntry(matchCountry, matchCity); } // snap to last spatial match

  // Country/city data loading functions
  // Marks the data as not loaded if country.bin can't be read
  private void loadCountries() {    
    try {
      final DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream("/res/country.bin"));
      headerByte = (byte) inputStream.read();              //  Byte 0: header
      // The stored length counts the seven header bytes. For example, bytes 0x01 0x07 give 263 - 7
      // = 256 bytes of country records.
      final int countryDataLen = (inputStream.read() & 0xFF)<<8; //  Bytes 1-2: country data length (+7)
      int countryLen = ((inputStream.read() & 0xFF)| countryDataLen)-7;
      cityFileLength = (inputStream.read() & 0xFF)<<8;             //  Bytes 3-4: city data length
      cityFileLength |= (inputStream.read() & 0xFF);
      cityTableSize  = (inputStream.read() & 0xFF)<<8;             //  Bytes 5-6: city buffer size
      cityTableSize |= (inputStream.read() & 0xFF);
      countries = new byte[countryLen];
      // Each country record is [n][n name bytes][n again][first city offset, 2 bytes big-endian],
      // n+4 bytes in all. The trailing copy of n lets searchCity walk the table backwards.
      inputStream.readFully(countries, 0, countryLen);     //  Remaining bytes: country records
      inputStream.close();

      System.gc();
    } catch (Exception e) {loaded = false;}

  }

  // Loads city names and location data for selected country into a single buffer.
  // Attempts read of only bytes needed, sets data limit for output methods.
  // In case of exceptions block still closes streams, sets load state to false.
  private boolean loadCities() {
    // non-trivial abort conditions(generally if countries failed initialization)
    if (countries == null) return false;

    if (countryIndex == countryField.cursor) return true; // bail if selected country already loaded
    // Places cityField below countryField
    cityField.setTop(countryField.getHeight() + countryField.getTop() );
    countryIndex = countryField.cursor;
    // Country entries hold the offset of their first city in city.bin; the next entry's offset ends the range
    final int nextCountry = countryField.nextItemIndex(countryIndex);
    // The offset sits at +n+2 and +n+3 from a record whose first byte n is the name length. For
    // example, a 4-letter name puts it at +6 and +7.
    final int cityStart = ((countries[countryIndex + countries[countryIndex] + 2] & 0xFF)<<8) | (countries[countryIndex + countries[countryIndex] + 3] & 0xFF);
    int cityStop = ((countries[nextCountry + countries[nextCountry] + 2] & 0xFF)<<8) |
        (countries[nextCountry + countries[nextCountry] + 3] & 0xFF);
    // A stop below the start is taken to mean the range runs to the end of city.bin.
    if (cityStop < cityStart) cityStop = cityFileLength;
    // city data array allocation if necessary
    if (cityData == null)  cityData = new byte[cityTableSize+1];
    else if (cityData.length < (cityStop - cityStart) + 1) {
      cityData = null; System.gc(); // force garbage collection before array assignment
      cityData = new byte[(cityStop - cityStart)+1];
    }

    DataInputStream inputStream = null;
    try {
      inputStream = new DataInputStream(getClass().getResourceAsStream("/res/city.bin"));
      // Resource streams only read forward, so the range is reached by skipping from the start of
      // the file.
      inputStream.skipBytes(cityStart);
      inputStream.readFully(cityData, 0, cityStop-cityStart);
      // City records are [n][n name bytes][one more byte][lat degrees][lat minutes][lon
      // degrees][lon minutes], n+6 bytes in all.
      cityField.setData(cityData, 0, cityStop-cityStart, 4);
      inputStream.close();
      inputStream = null;
    } catch (Exception e) {
      // Any read failure empties the city field and clears loaded, which stops painting, key
      // handling and the exports.
      try {
        inputStream.close();
        cityDataLength = 0;
        cityOffset = 0;
        loaded = false;
        cityField.setData(null, 0, 0, 4);
        return false;
      } catch (Exception eI) { // catch closure exception - nothing left to try
        cityDataLength = 0;
        cityOffset = 0;
        loaded = false;
        cityField.setData(null, 0, 0, 4);
        return false;
      }
    }
    cityDataLength = cityStop-cityStart;
    // -1 forces the next updateCoordinates to rebuild the label for the new data.
    cityOffset = -1;
    loaded = true;
    return true;
  }
  // Recomputes display coords if the selected city changed.
  // Returns false if the selection was out of range and reset to the first city.
  private boolean updateCoordinates() {
    if (cityOffset == cityField.cursor) return true; // early abort if no coordinate change
    // out of range selection or missing data falls back to the first city

    boolean indexValid = true;
    cityOffset = cityField.cursor;
    if ((cityOffset < 0) || (cityOffset >= cityDataLength) || (!loaded)) {
      cityOffset = 0;
      cityField.wrapLines(0);
      indexValid = false;
    }

    StringBuffer labelBuffer = new StringBuffer(22);
    int dataIndex = cityOffset + cityData[cityOffset] + 2; // skip the city name to its coordinate bytes
    // Bit 7 of the latitude minute byte marks south.
    if (cityData[dataIndex+1] < 0) labelBuffer.append('S');
    else labelBuffer.append('N');
    // Degrees are stored unsigned; the high bit of the minute byte holds the hemisphere
    int minorByte;
    // Values below 10 get a leading zero. For example, bytes 0x33 0x9E give S51°30'00".
    if ((minorByte = cityData[dataIndex++] & 0xFF) < 10) labelBuffer.append('0');
    labelBuffer.append(minorByte);
    labelBuffer.append('\u00B0');
    // Lat and long minutes are contained under the second data byte
    if ((minorByte = cityData[dataIndex++] & 0x7F) < 10) labelBuffer.append('0');
    labelBuffer.append(minorByte);
    labelBuffer.append('\'');
    // Only whole minutes are stored, so seconds always show as 00.
    labelBuffer.append("00\"\n");
    if (cityData[dataIndex+1] >= 0) labelBuffer.append('W');
    else labelBuffer.append('E');
    if ((minorByte = cityData[dataIndex++] & 0xFF) < 10) labelBuffer.append('0');
    labelBuffer.append(minorByte);
    labelBuffer.append('\u00B0');
    if ((minorByte = cityData[dataIndex] & 0x7F) < 10) labelBuffer.append('0');
    labelBuffer.append(minorByte);
    labelBuffer.append('\'');
    labelBuffer.append("00\"");
    coordLabel.setText(labelBuffer.toString());

    coordLabel.setTop(cityField.getTop() + cityField.getHeight()); // y index following cityField

    // Visible content ends with the coordinate label
    int scrollIndex = coordLabel.getTop() + coordLabel.getHeight();
    // Content height is only pushed to the owner while the picker is shown.
    if (visible) {
      if (focusIndex == 0)
        owner.setContentHeight(scrollIndex, 0);
      else
        owner.setContentHeight(scrollIndex, cityField.getTop());
    }
    return indexValid;
  }

  // display
  public final void paint(Graphics g) {
    if ((!loaded) || (!visible)) return;
    titleLabel.paint(g);
    countryField.paint(g);
    cityField.paint(g);
    coordLabel.paint(g);
  }

  // Passes keys to the focused field and updates data if needed.
  // Up/down keys not used by the field switch focus between the fields.
  public final boolean handleKey(int dir) {
    // Keys are swallowed while data is missing.
    if (!loaded) return true;
    // The focused field gets the key first, and data is reloaded only when its cursor actually
    // moved.
    if ((focusIndex == 0) && (countryField.handleKey(dir))) {
      if (countryIndex != countryField.cursor) {
        loadCities();
        updateCoordinates();
      }
      return true;
    }
    if ((focusIndex == 1) && (cityField.handleKey(dir))) {
      if (cityOffset != cityField.cursor) updateCoordinates();
      return true;
    }
    if ((dir == Canvas.UP) || (dir == Canvas.DOWN)) {
      int fieldBottom = coordLabel.getTop() + coordLabel.getHeight();
      if (focusIndex == 1) {
        focusIndex = 0;
        countryField.focus();
        cityField.unfocus();
        owner.setContentHeight(fieldBottom, 0);
      } else {
        focusIndex = 1;
        countryField.unfocus();
        cityField.focus();
        owner.setContentHeight(fieldBottom, 0);
        // Moving to the lower field scrolls to the end so the city field and coordinates come into
        // view.
        owner.scrollTo(owner.maxScroll);
      }
      return true;
    }
    return false;
  }

  //data exports
  // returns the currently selected city and country in a StringBuffer
  public final StringBuffer getPlaceName(int longitude, int latitude) {
    if (!loaded) return null;
    // Any non-zero sub-minute byte prefixes "Near ", since only whole minutes are stored.
    final boolean approximate = (longitude & 0xFF)!=0 || (latitude & 0xFF)!=0; // if sub-minute parts present
    // This also records the current city as the match for selectMatch, or clears the match.
    if (!matchesTarget(longitude, latitude)) return null; // discontinue if selected city doesn't match
    // One buffer is reused, so callers must copy the text before the next call.
    if (nameBuffer == null) nameBuffer = new StringBuffer(48);
    else                    nameBuffer.delete(0, nameBuffer.length());
    if (approximate) nameBuffer.append("Near ");
    // city subsection first (Excises surrounding city length byte)
    int dataIndex = cityOffset;
    for (byte i = cityData[dataIndex++]; i > 0; i--)
      nameBuffer.append((char) cityData[dataIndex++]);
    // country append now
    nameBuffer.append(", ");
    dataIndex = countryIndex;
    for (byte i = countries[dataIndex++]; i > 0; i--)
      nameBuffer.append((char) countries[dataIndex++]);
    return nameBuffer; // reference to class StringBuffer 'name', cleared upon next synced request
  }
  // return current longitude as signed int
  public final int getLongitude() {
    if (!loaded) return 0;
    int data;
    // +4 skips the length byte, the name and one more byte to reach the longitude degrees.
    int dataIndex = cityOffset + cityData[cityOffset] + 4;
    // The result is degrees<<16 | minutes<<8, negated when bit 7 is clear (west). For example,
    // 10°30' W gives -0x0A1E00.
    data = ((cityData[dataIndex++] & 0xFF)<<8) | (cityData[dataIndex] & 0x7F);
    data <<= 8;
    if ( cityData[dataIndex] >=0) data = -data;
    return data;
  }
  public final int getLongitudeKey() {
    if (!loaded) return 0;
    int data;
    int dataIndex = cityOffset + cityData[cityOffset] + 4;
    // Bit 7 is kept so the value compares directly with setTarget's packed keys, hemisphere
    // included. For example, 10°30' E is 0x0A9E.
    data = ((cityData[dataIndex++] & 0xFF)<<8) | (cityData[dataIndex] & 0xFF);
    return data;
  }
  // return current latitude as signed int
  public final int getLatitude() {
    if (!loaded) return 0;
    int data;
    int dataIndex = cityOffset + cityData[cityOffset] + 2;
    data = ((cityData[dataIndex++] & 0xFF)<<8) | (cityData[dataIndex] & 0x7F);
    data <<= 8;
    // South (bit 7 set) gives a negative value.
    if ( cityData[dataIndex] < 0)  data = -data;
    return data;
  }
  public final int getLatitudeKey() {
    if (!loaded) return 0;
    int data;
    int dataIndex = cityOffset + cityData[cityOffset] + 2;
    data = ((cityData[dataIndex++] & 0xFF)<<8) | (cityData[dataIndex] & 0xFF);
    return data;
  }

  //utility functions
  public final int getCityOffset()    {if (!loaded) return -1; return cityOffset;   }
  public final int getCountryIndex()  {if (!loaded) return -1; return countryIndex; }
  public final byte getVersion()      {if (!loaded) return -1; return headerByte;   }
  public final void requestAbort() { abortRequested = true; }
  public final boolean isSearching() { return searching; }

  // decrement a packed degree/minute value by one minute
  public final int prevMinute(int key) {
    // At 0 minutes the degree drops and the minutes become 59, e.g. 0x0A00 becomes 0x093B. At 0°0'
    // only the hemisphere bit flips.
    int majorByte = key & 0xFF00;
    int data      = key & 0x007F;
    int dataHigh  = key & 0x0080;
    if ( (data - 1) >= 0) 
      data--;
    else if ((majorByte - 256) >= 0) {
      data = 59; majorByte -= 256;
    } else
      dataHigh ^= 0x80;
    return majorByte | data | dataHigh;
  }
  // increment a packed longitude value by one minute
  public final int nextLongitudeStep(int longitude) {
    int majorByte = longitude & 0xFF00;
    int data      = longitude & 0x007F;
    int dataHigh  = longitude & 0x0080;
    // Below 59 minutes only the minute steps up, keeping degrees and hemisphere. For example,
    // 0x0A9E becomes 0x0A9F.
    if ( (data+1) <= 59)
      data++;
    else if ((majorByte+256 <= (180<<8))) {
      data = 0; majorByte += 256;
    } else {
      dataHigh ^= 0x80; majorByte = 179; data = 59;
    }
    return majorByte | data | dataHigh;
  }
  // increment a packed latitude value by one minute
  public final int nextLatitudeStep(int latitude) {
    int majorByte = latitude & 0xFF00;
    int data      = latitude & 0x007F;
    int dataHigh  = latitude & 0x0080;
    // Below 59 minutes only the minute steps up. For example, 0x331E becomes 0x331F.
    if ( (data+1) <= 59)
      data++;
    else if ((majorByte+256 <= (90<<8))) {
      data = 0; majorByte += 256;
    } else {
      majorByte = 91; data = 59;
    }
    return majorByte | data | dataHigh;
  }

  private void setTarget(int longitude, int latitude) {
    // Keys are rebuilt only when the target changes.
    if ((longitude == targetLongitude) && (latitude == targetLatitude)) return;
    targetLongitude = longitude;
    // >> floors, so a west target with sub-minute parts rounds its magnitude up a minute while an
    // east one truncates. -0x0A1E40 gives 0x0A1F, and 0x0A1E40 gives 0x0A1E before the east flag
    // is added.
    lonKey = targetLongitude >> 8;
    // Zero and west carry no flag; east sets bit 7.
    if (lonKey <= 0) lonKey = -lonKey;
    else             lonKey |= 0x80;
    targetLatitude = latitude;
    latKey = targetLatitude >> 8;
    // South sets bit 7; north and zero stay unflagged.
    if (latKey < 0) {
      latKey = -latKey;
      latKey |= 0x80;
    }
    // Targets with sub-minute parts may match data truncated to the neighbouring minute,
    // so the adjacent minute value is calculated as well
    if (((targetLongitude & 0xFF) != 0)) {
      if ((lonKey & 0x80) == 0) lonAdjusted = prevMinute(lonKey);
      else                      lonAdjusted = nextLongitudeStep(lonKey);
    } else lonAdjusted = lonKey;
    if (((targetLatitude & 0xFF) != 0)) {
      if ((latKey & 0x80) != 0) latAdjusted = prevMinute(latKey);
      else                      latAdjusted = nextLatitudeStep(latKey);
    } else latAdjusted = latKey;
  }

  // Checks if current displayed city matches the target coordinates
  public final boolean matchesTarget(int longitude, int latitude) {
    // Both key and city value include the hemisphere bit, so the same degrees in the other
    // hemisphere do not match.
    final int curMatchLongitude = getLongitudeKey();
    final int curMatchLatitude = getLatitudeKey();
    setTarget(longitude, latitude);
    if (((lonKey != curMatchLongitude) && (lonAdjusted != curMatchLongitude)) ||
        ((latKey != curMatchLatitude) && (latAdjusted != curMatchLatitude))) {
      matchCity = -1;
      matchCountry = -1;
      return false;
    }
    matchCountry = countryIndex;
    matchCity = cityOffset;
    return true;
  }

  // Finds the first city in city.bin matching the given coordinates, then its country.
  // Stops early when requestAbort() is called.
  public final boolean searchCity(int longitude, int latitude) {
    matchCity = -1;
    matchCountry = -1;
    // State is static, so a search on another thread is told to stop, and this one waits until it
    // has before the flag is cleared for this one.
    while (searching) {
      abortRequested = true; // wind down any running search
      Thread.currentThread().yield();
    }
    abortRequested = false;
    searching = true;
    setTarget(longitude, latitude);
    Runtime runtime = Runtime.getRuntime();
    // chunk size depends on the free memory
    long freeMemory = runtime.freeMemory();
    // At least twice the file size free reads the whole file as one chunk; more than its size,
    // half of it; under 2 KB, half the free memory; otherwise 1 KB. For example, cityFileLength
    // 9999 with 15000 bytes free gives 4999-byte chunks.
    int bufferSize = 1024;
    if (freeMemory >= ((cityFileLength+1)<< 1)) bufferSize = cityFileLength+1;
    else if (freeMemory > (cityFileLength+1)) bufferSize = (cityFileLength>>1);
    else if (freeMemory < 2048) bufferSize = (int) freeMemory >> 1;
    byte[] cityBuffer    = new byte[bufferSize];
    DataInputStream inputStream = null;
    for (int dataIndex = 0; dataIndex < cityFileLength; dataIndex += bufferSize) {
      // Each chunk fills the buffer again, and the last one is cut to the bytes left in the file.
      bufferSize = cityBuffer.length;
      if ((dataIndex+bufferSize) > cityFileLength) bufferSize = cityFileLength-dataIndex;
      try {
        // Each chunk reopens the resource, since the stream can only skip forward.
        inputStream = new DataInputStream(getClass().getResourceAsStream("/res/city.bin"));
        inputStream.skipBytes(dataIndex);
        inputStream.readFully(cityBuffer, 0, bufferSize); // read in as many cities as fit in memory
        inputStream.close();
        inputStream = null;
      } catch (Exception e) {
        try {
          inputStream.close();
          System.gc();
          searching = false;
          return false;
        } catch(Exception eI){}
        System.gc();
        searching = false;
        return false;
      }
      // scan the city records of this chunk
      for (int index = 0; index < bufferSize;) { // iterator incremented within loop
        if (abortRequested) {
          searching = false;
          System.gc();
          return false;
        }
        final int lonKey2;
        final int latKey2;
        int recordIndex = index + cityBuffer[index] + 2; // coordinate bytes of this record
        if (recordIndex > (bufferSize - 4)) {
          // incomplete record at the chunk end: the next chunk starts with it
          bufferSize = index;
          break;
        }
        // Latitude is tested first; the key and its adjusted neighbour both count.
        if (((latKey2 = ((cityBuffer[recordIndex++] & 0xFF)<<8) |
                (cityBuffer[recordIndex++] & 0xFF)) == latKey) || 
                (latKey2 == latAdjusted)) {
          if (((lonKey2 = ((cityBuffer[recordIndex++] & 0xFF)<<8) |
                  (cityBuffer[recordIndex] & 0xFF)) == lonKey) || 
                  (lonKey2 == lonAdjusted)) {
            System.gc();
            // This is an absolute offset in city.bin; below it becomes an offset within its
            // country's range.
            matchCity = dataIndex + (index);
            // country table is scanned from the front (i) and from the back (iLen) at once
            for (int i = 0, iLen = countries.length - 1; i < iLen;) {
              if (abortRequested) {
                searching = false;
                System.gc();
                return false;
              }
              // The record after i holds the first-city offset that ends country i's range.
              final int nextCountry = i + countries[i] + 4;
              if ((((countries[nextCountry + countries[nextCountry] + 2] & 0xFF)<<8) |
                  (countries[nextCountry + countries[nextCountry] + 3] & 0xFF)) > matchCity) {
                matchCountry = i;
                // Makes matchCity relative to the country's range, the form selectEntry expects.
                matchCity -= ((countries[i + countries[i] + 2] & 0xFF)<<8) | countries[i + countries[i] + 3] & 0xFF; // first city offset of country
                searching = false;
                return true;
              }
              i += countries[i] + 4; // country name skipping alg.
              // last unchecked country: start offset in its final two bytes, preceded by a copy of its name length
              final int lastStart = (countries[iLen] & 0xFF) | ((countries[iLen - 1] & 0xFF)<<8);
              final int lengthIndex = iLen - 2;
              if (matchCity >= lastStart) {
                matchCountry = lengthIndex - (countries[lengthIndex] + 1);
                matchCity -= lastStart;
                searching = false;
                return true;
              }
              // Moves iLen to the last byte of the previous record.
              iLen = lengthIndex - (countries[lengthIndex] + 2);
            }
            searching = false;
            System.gc();
            return false;
          } else index = index + cityBuffer[index] + 6;
        } else index = index + cityBuffer[index] + 6;
      }
    }
    searching = false;
    System.gc();
    return false;
  }

}
