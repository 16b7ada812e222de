/*
 * Turns styled XML attributes into a BackgroundParams, then builds from it a background drawable
 * and text color lists that change with view state. fromAttributes reads every color, drawable,
 * alpha, radius, stroke and text attribute. createDrawable fills in defaults, asks buildLayer for
 * one drawable per state and packs them into a StateListDrawable. buildLayer stacks a fill or
 * resource, an optional stroke ring and up to two black alpha masks, and createShape draws each
 * fill as either a plain color or a rounded rectangle. The two text helpers build ColorStateLists
 * over the same pressed, selected, focused, disabled and default states.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.common.ui.ResIds;

import java.util.ArrayList;
import java.util.List;

public final class ViewBackgroundHelper {

    /**
     * Marker interface.
     */
    public interface ViewStateMarker {
    }

    /**
     * Unset colors and alphas read as 0, which later steps treat as "not set". The exception is
     * the pressed alpha, which defaults to 25, so any pressed layer that ends up with a drawable
     * gets a faint black mask even when no pressed attribute is given.
     */
    public static BackgroundParams fromAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ResIds.styleable.XmlCustomView, 0, 0);
        BackgroundParams params = new BackgroundParams();
        params.backgroundColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_background_color, 0);
        params.backgroundResource = typedArray.getDrawable(ResIds.styleable.XmlCustomView_xmlCustomView_background_resource);
        params.backgroundAlpha = typedArray.getInt(ResIds.styleable.XmlCustomView_xmlCustomView_background_alpha, 0);
        params.pressedColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_background_pressed_color, 0);
        params.pressedResource = typedArray.getDrawable(ResIds.styleable.XmlCustomView_xmlCustomView_background_pressed_resource);
        params.pressedAlpha = typedArray.getInt(ResIds.styleable.XmlCustomView_xmlCustomView_background_pressed_alpha, 25);
        params.selectedColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_background_selected_color, 0);
        params.selectedResource = typedArray.getDrawable(ResIds.styleable.XmlCustomView_xmlCustomView_background_selected_resource);
        params.selectedAlpha = typedArray.getInt(ResIds.styleable.XmlCustomView_xmlCustomView_background_selected_alpha, 0);
        params.focusedColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_background_focused_color, 0);
        params.focusedResource = typedArray.getDrawable(ResIds.styleable.XmlCustomView_xmlCustomView_background_focused_resource);
        params.focusedAlpha = typedArray.getInt(ResIds.styleable.XmlCustomView_xmlCustomView_background_focused_alpha, 0);
        params.disabledColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_background_disable_color, 0);
        params.disabledResource = typedArray.getDrawable(ResIds.styleable.XmlCustomView_xmlCustomView_background_disable_resource);
        params.disabledAlpha = typedArray.getInt(ResIds.styleable.XmlCustomView_xmlCustomView_background_disable_alpha, 0);
        float radius = typedArray.getDimension(ResIds.styleable.XmlCustomView_xmlCustomView_radius, 0);
        // Each corner falls back to the shared radius. For example, radius 8 with only
        // radius_left_top set to 0 gives corners of 0, 8, 8 and 8.
        float radiusLT = typedArray.getDimension(ResIds.styleable.XmlCustomView_xmlCustomView_radius_left_top, radius);
        float radiusLB = typedArray.getDimension(ResIds.styleable.XmlCustomView_xmlCustomView_radius_left_bottom, radius);
        float radiusRT = typedArray.getDimension(ResIds.styleable.XmlCustomView_xmlCustomView_radius_right_top, radius);
        float radiusRB = typedArray.getDimension(ResIds.styleable.XmlCustomView_xmlCustomView_radius_right_bottom, radius);
        if (radiusLB != 0 || radiusLT != 0 || radiusRB != 0 || radiusRT != 0) {
            params.square = false;
            // RoundRectShape takes x/y pairs clockwise from the top-left: top-left, top-right,
            // bottom-right, then bottom-left. Here each corner gets the same x and y radius.
            params.radii = new float[]{radiusLT, radiusLT, radiusRT, radiusRT, radiusRB, radiusRB, radiusLB, radiusLB};
        } else {
            // With no rounded corner at all, square tells createShape to use a plain ColorDrawable
            // instead of a shape.
            params.square = true;
            params.radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        }
        params.strokeWidth = typedArray.getDimension(ResIds.styleable.XmlCustomView_xmlCustomView_stroke_width, 0);
        params.strokeColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_stroke_color, 0);
        params.alpha = typedArray.getInt(ResIds.styleable.XmlCustomView_xmlCustomView_alpha, 0);
        params.textColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_text_color, 0);
        params.textPressedColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_text_pressed_color, 0);
        params.textDisabledColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_text_disable_color, 0);
        params.textFocusedColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_text_focused_color, 0);
        params.textSelectedColor = typedArray.getColor(ResIds.styleable.XmlCustomView_xmlCustomView_text_selected_color, 0);
        // Recycling has to come after the last read, because the TypedArray must not be used once
        // it is recycled.
        typedArray.recycle();
        return params;
    }

    /**
     * Mutates params before building anything. A backgroundColor of 0 falls back to fillColor,
     * then to color, and a single radius is expanded into eight radii when none are set. It then
     * builds one layer per state and returns null only when all five layers are null.
     */
    public static Drawable createDrawable(BackgroundParams params) {
        if (params.backgroundColor == 0) {
            params.backgroundColor = params.fillColor != 0 ? params.fillColor : params.color;
        }
        // fromAttributes always sets radii, so only params built in code reach this branch; radius
        // 12 gives an array of eight 12s. Those params keep square false, so createShape draws
        // them as rounded shapes.
        if (params.radii == null && params.radius != 0) {
            params.radii = new float[8];
            java.util.Arrays.fill(params.radii, params.radius);
        }
        Drawable normalDrawable = buildLayer(params, params.backgroundColor, params.backgroundResource, params.backgroundAlpha);
        Drawable pressedDrawable = buildLayer(params, params.pressedColor, params.pressedResource, params.pressedAlpha);
        Drawable focusedDrawable = buildLayer(params, params.focusedColor, params.focusedResource, params.focusedAlpha);
        Drawable disabledDrawable = buildLayer(params, params.disabledColor, params.disabledResource, params.disabledAlpha);
        Drawable selectedDrawable = buildLayer(params, params.selectedColor, params.selectedResource, params.selectedAlpha);

        if (normalDrawable != null || pressedDrawable != null || focusedDrawable != null
                || disabledDrawable != null || selectedDrawable != null) {
            // StateListDrawable uses the first entry whose state set matches, so pressed wins over
            // focused, selected and disabled. The empty set must stay last because it matches
            // every state.
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
            sld.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
            sld.addState(new int[] {android.R.attr.state_selected}, selectedDrawable);
            sld.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);
            sld.addState(new int[] {}, normalDrawable);
            return sld;
        }
        return null;
    }

    /**
     * Builds the drawable for one state. The state's own color wins, then its resource, then the
     * normal background color, then the normal background resource, so a state with nothing set
     * reuses the normal background. On top of that come the optional stroke, then the global alpha
     * mask, then this state's alphaOut mask, each wrapping the previous result in a two-layer
     * LayerDrawable.
     */
    private static Drawable buildLayer(BackgroundParams params, int color, Drawable resources, int alphaOut) {
        Drawable bd = null;
        if (color != 0 ) {
            bd = createShape(params, color);
        } else if (resources != null) {
            if (resources != null) {
                bd = resources;
            }
        } else if (params.backgroundColor != 0) {
            bd = createShape(params, params.backgroundColor);
        } else if (params.backgroundResource != null) {
            bd = params.backgroundResource != null ? params.backgroundResource : null;
        }

        float strokeSize = params.strokeWidth;
        int strokeColor = params.strokeColor;
        if (strokeSize != 0 && strokeColor != 0) {
            float[] corner = params.radii;
            // The inset of strokeWidth on every side cuts the inner hole, and the FILL paint
            // covers the ring between the outer and inner outlines, which share the same corner
            // radii. With strokeWidth 2 the ring is 2 px thick all around. Both strokeWidth and
            // strokeColor must be nonzero for a ring to be drawn.
            RectF inset = new RectF(strokeSize, strokeSize, strokeSize, strokeSize);
            RoundRectShape roundRectShape = new RoundRectShape(corner, inset, corner);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(strokeColor);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            // The ring is placed above the fill so the fill cannot hide it; with no fill, the ring
            // alone becomes the layer.
            if (bd != null) {
                List<Drawable> dictList = new ArrayList<>();
                dictList.add(bd);
                dictList.add(shapeDrawable);
                Drawable[] dictArray = new Drawable[dictList.size()];
                bd = new LayerDrawable((Drawable[]) dictList.toArray(dictArray));
            } else {
                bd = shapeDrawable;
            }
        }

        if (bd != null) {
            int alpha = params.alpha;
            // The global alpha darkens every state alike. An alpha of 51 adds a black layer at
            // 51/255, roughly 20% opacity, over the fill and the stroke.
            if (alpha != 0) {
                Drawable mask = createShape(params, Color.argb(alpha, 0 ,0 ,0));
                List<Drawable> dictList = new ArrayList<>();
                dictList.add(bd);
                dictList.add(mask);
                Drawable[] dictArray = new Drawable[dictList.size()];
                bd = new LayerDrawable((Drawable[]) dictList.toArray(dictArray));
            }
        }

        // last top layer
        if (bd != null) {
            // alphaOut is the state's own darkening. It is applied last so it sits above the
            // global mask; the default pressed value of 25 adds about 10% black.
            if (alphaOut != 0) {
                Drawable mask = createShape(params, Color.argb(alphaOut, 0, 0, 0));
                List<Drawable> dictList = new ArrayList<>();
                dictList.add(bd);
                dictList.add(mask);
                Drawable[] dictArray = new Drawable[dictList.size()];
                bd = new LayerDrawable((Drawable[]) dictList.toArray(dictArray));
            }
        }

        return bd;
    }

    /**
     * Returns null for color 0, so the callers that stack a mask only do so after checking alpha.
     * When square is set, a ColorDrawable fills the whole bounds; otherwise a filled
     * RoundRectShape limits the color to the rounded outline in params.radii.
     */
    private static Drawable createShape(BackgroundParams params, int color) {
        Drawable colorDrawable = null;
        if (color != 0) {
            float[] rect = params.radii;
            if (params.square) {
                colorDrawable = new ColorDrawable(color);
            } else {
                float[] corner = rect;
                RoundRectShape roundRectShape = new RoundRectShape(corner, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
                shapeDrawable.getPaint().setColor(color);
                shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
                colorDrawable = shapeDrawable;
            }
        }
        return colorDrawable;
    }

    /**
     * The normal color falls back to the TextView's current default color, and any state left at 0
     * falls back to that normal color. Returns null only when all five resolved colors are 0.
     * Matching runs top-down and the first entry needs pressed without selected, so a view that is
     * both selected and pressed shows the selected color.
     */
    public static ColorStateList createTextColorList(TextView textView, BackgroundParams params) {
        int defaultTextColor = params.textColor == 0 ? textView.getTextColors().getDefaultColor() : params.textColor;
        int pressed = params.textPressedColor == 0 ? defaultTextColor : params.textPressedColor;
        int disabled = params.textDisabledColor == 0 ? defaultTextColor : params.textDisabledColor;
        int focused = params.textFocusedColor == 0 ? defaultTextColor : params.textFocusedColor;
        int selected = params.textSelectedColor == 0 ? defaultTextColor : params.textSelectedColor;
        if (defaultTextColor != 0 || pressed != 0 || disabled != 0 || focused != 0 || selected != 0) {
            int[] colors  = new int[]{pressed, selected, focused, disabled, defaultTextColor};
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_focused},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{}};
            return new ColorStateList(states, colors);
        }
        return null;
    }

    /**
     * Color 0 returns the TextView's existing list unchanged. Otherwise each state keeps the color
     * it has in the old list unless that color equals the old default, in which case it takes the
     * new color, and the new default is color itself. Example: a black default with grey disabled,
     * tinted red, gives red for pressed, selected and focused while disabled stays grey.
     */
    public static ColorStateList createTextColorForTint(TextView textView, int color) {
        if (color == 0) {
            return textView.getTextColors();
        } else {
            int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_focused},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{}};
            ColorStateList originColorList = textView.getTextColors();
            int defaultColor = originColorList.getDefaultColor();
            // The second argument is what getColorForState returns when no entry in the old list
            // matches the state set, so in that case the state also gets the new color.
            int pressedColor = originColorList.getColorForState(states[0], color);
            pressedColor = pressedColor == defaultColor ? color : pressedColor;
            int selectedColor = originColorList.getColorForState(states[1], color);
            selectedColor = selectedColor == defaultColor ? color : selectedColor;
            int focusedColor = originColorList.getColorForState(states[2], color);
            focusedColor = focusedColor == defaultColor ? color : focusedColor;
            int disabledColor = originColorList.getColorForState(states[3], color);
            disabledColor = disabledColor == defaultColor ? color : disabledColor;
            int[] colors = new int[]{pressedColor, selectedColor, focusedColor, disabledColor, color};
            return new ColorStateList(states, colors);
        }
    }

}
