/*
 * Handles custom tags for Html.fromHtml. CENTER, GRAY and SIZE become centered alignment, a
 * #aaaaaa color and a 14dp absolute size. An opening tag leaves a zero-width marker span at the
 * current end of the text. The matching closing tag finds that marker, removes it, and lays the
 * real span over the text in between. The androidP tag is handled on both opening and closing and
 * adds line breaks to separate paragraphs, treating a trailing image differently from text. Tag
 * names are matched case-insensitively.
 */
package com.sollenex.android.community;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import org.xml.sax.XMLReader;

final public class CustomTagHandler implements Html.TagHandler {

  @Override
  public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    if (tag.equalsIgnoreCase("CENTER")) {
      if (opening) {
        attachMarkerSpan(output, new CenterTag());
      } else {
        closeSpan(output, CenterTag.class, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
      }
    } else if (tag.equalsIgnoreCase("GRAY")) {
      if (opening) {
        attachMarkerSpan(output, new GrayTag());
      } else {
        closeSpan(output, GrayTag.class, new ForegroundColorSpan(Color.parseColor("#aaaaaa")));
      }
    } else if (tag.equalsIgnoreCase("SIZE")) {
      if (opening) {
        attachMarkerSpan(output, new SizeTag());
      } else {
        // The true flag makes 14 a dip value, not pixels.
        closeSpan(output, SizeTag.class, new AbsoluteSizeSpan(14, true));
      }
    } else if (tag.equalsIgnoreCase("androidP")) {
      // There is no opening check here, so the opening and the closing androidP tag each run this.
      // Empty output gets nothing.
      int len = output.length();

      if (len > 0) {
        Object[] imageSpan = output.getSpans(len - 1, len, ImageSpan.class);
        // If the last char holds no image, "abc" gets "\n\n", and "abc\n" gets one "\n" so it ends
        // with a blank line. "abc\n\n" is left as is, and a lone "\n" gets one more. If the last
        // char does hold an image, a single "\n" is added.
        if (imageSpan.length <= 0) {
          if (output.charAt(len - 1) != '\n') {
            output.append("\n\n");
          } else if (len >= 2) {
            Object[] beforeLastImageSpans = output.getSpans(len - 2, len, ImageSpan.class);
            if (beforeLastImageSpans.length <= 0) {
              if (output.charAt(len - 2) != '\n') {
                output.append("\n");
              }
            }
          } else {
            output.append("\n");
          }
        } else {
          output.append("\n");
        }
      }
    }

  }

  /**
   * SPAN_MARK_MARK on a zero-length span at the end keeps the marker's start fixed where the tag
   * opened while text is appended after it.
   */
  private static void attachMarkerSpan(Editable output, Object marker) {
    int len = output.length();
    output.setSpan(marker, len, len, Spanned.SPAN_MARK_MARK);
  }

  private static void closeSpan(Editable output, Class<?> kind, Object overlay) {
    int len = output.length();
    Object toSpan = null;
    // Looks for markers of this tag's marker class only, so different tag kinds don't match each
    // other.
    Object[] objs = output.getSpans(0, output.length(), kind);
    if (objs.length != 0) {
      // Walks the returned array from its end and takes the first marker still flagged
      // SPAN_MARK_MARK.
      for (int i = objs.length; i > 0; i--) {
        if (output.getSpanFlags(objs[i - 1]) == Spanned.SPAN_MARK_MARK) {
          toSpan = objs[i - 1];
          break;
        }
      }
    }

    int where = output.getSpanStart(toSpan);
    output.removeSpan(toSpan);

    // When the tag enclosed no text, the start equals the current length and no overlay is added;
    // the marker is still removed.
    if (where != len) {
      output.setSpan(overlay, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  /**
   * Empty marker types; only their classes matter, so closeSpan can find each tag's own markers.
   */
  private static class CenterTag {
    private CenterTag() {}
  }

  private static class GrayTag {
    private GrayTag() {}
  }

  private static class SizeTag {
    private SizeTag() {}
  }
}
