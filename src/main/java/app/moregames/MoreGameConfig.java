/*
 * Holds the theme for the more-games screen. parse fills the remote image URLs and the content
 * color from a JSON object, callers record each downloaded image's local path through the setters,
 * and isImageCached reports whether all three local files exist. reset puts every field back to
 * null or zero, and the constructor calls it so a new instance starts in that state.
 */
package app.moregames;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import util.FileUtils;

public class MoreGameConfig {
  public String closeUrl;
  public String headerPortraitUrl;
  public String headerLandscapeUrl;
  public int contentColor;
  protected String closePath;
  protected String headerPortraitPath;
  protected String headerLandscapePath;

  public MoreGameConfig() {
    reset();
  }

  public void reset() {
    closeUrl = null;
    headerPortraitUrl = null;
    headerLandscapeUrl = null;
    this.contentColor = 0;
    closePath = null;
    headerPortraitPath = null;
    headerLandscapePath = null;
  }

  /**
   * Returns the text after the last slash, e.g. a URL ending in /img/close.png gives close.png,
   * and null when closeUrl is null. split drops trailing empty strings, so a URL ending in a slash
   * yields the segment before it; a URL of only slashes splits to an empty array, and the failed
   * index is caught, logged and gives null.
   */
  public String getCloseFileName() {
    if (closeUrl == null) return null;
    try {
      String[] parts = this.closeUrl.split("/");
      return parts[parts.length - 1];
    } catch (Exception exception) {
      Logger.error("MoreGame getCloseName Error", exception);
    }
    return null;
  }

  public String getClosePath() {
    return this.closePath;
  }

  public String getHeaderLandscapeFileName() {
    if (this.headerLandscapeUrl == null) return null;
    try {
      String[] parts = this.headerLandscapeUrl.split("/");
      return parts[parts.length - 1];
    } catch (Exception exception) {
      Logger.error("MoreGame getHeaderLName Error", exception);
    }
    return null;
  }

  public String getHeaderLandscapePath() {
    return this.headerLandscapePath;
  }

  public String getHeaderPortraitFileName() {
    if (this.headerPortraitUrl == null) return null;
    try {
      String[] parts = this.headerPortraitUrl.split("/");
      return parts[parts.length - 1];
    } catch (Exception exception) {
      Logger.error("MoreGame getHeaderPName Error", exception);
    }
    return null;
  }

  public String getHeaderPortraitPath() {
    return this.headerPortraitPath;
  }

  /**
   * True only when all three paths are set and each names an existing file; the manager checks it
   * after every image arrives, so whichever image completes the set triggers the ready report.
   */
  public boolean isImageCached() {
    Logger.debug("IsImageCahced?");
    if (closePath == null) return false;
    if (this.headerPortraitPath == null) return false;
    if (this.headerLandscapePath == null) return false;
    if (!new File(closePath).exists()) return false;
    if (!new File(this.headerPortraitPath).exists()) return false;
    if (!new File(this.headerLandscapePath).exists()) return false;
    return true;
  }

  public void setClosePath(String localUrl) {
    closePath = localUrl;
  }

  /**
   * Throws JSONException if closeBtnUrl, headerImgL, headerImgP or contentColor is missing; fields
   * are assigned in order, so keys read before the missing one are already overwritten.
   */
  public void parse(JSONObject apiResponse) throws JSONException {
    this.closeUrl = apiResponse.getString("closeBtnUrl");
    this.headerLandscapeUrl = apiResponse.getString("headerImgL");
    this.headerPortraitUrl = apiResponse.getString("headerImgP");
    String colors = FileUtils.toColorString(apiResponse.getJSONArray("contentColor"));
    this.contentColor = FileUtils.parseColor(colors);
  }

  public void setHeaderLandscapePath(String localUrl) {
    this.headerLandscapePath = localUrl;
  }

  public void setHeaderPortraitPath(String localUrl) {
    this.headerPortraitPath = localUrl;
  }
}
