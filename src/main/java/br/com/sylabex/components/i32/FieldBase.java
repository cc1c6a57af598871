/*
 * Declares what an image object does for the fields it holds; most methods take the FieldObject
 * they act on, so one holder could serve several fields, reached by index up to getFieldCount.
 * GData holds a single field, returns it for any index and mostly ignores the field argument.
 */
package br.com.sylabex.components.i32;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;

// An image object that holds fields; FieldObject forwards its operations here.
public interface FieldBase
{
    short getFieldCount();

    FieldObject getFieldByIndex(short idx);

    GFont getFont(FieldObject field);

    int getAlignment(FieldObject field);

    boolean contains(FieldObject field, int xPos, int yPos);

    void detachField(FieldObject field);

    void editUpdate(FieldObject field, Container sel);

    void fillArea(FieldObject field, Graphics2D graphics);

    void focusGained(FieldObject field, FocusEvent event);

    /**
     * sendChangesToServer decides whether GData saves and recalculates the datum.
     */
    void focusLost(FieldObject field, FocusEvent event, boolean sendChangesToServer);

    boolean consumesEnter(FieldObject field);

    Color getTextColor(FieldObject field);

    void changeTextColor(FieldObject field, Color color);

    void drawFastFill(FieldObject field, DrawContext dc, Rect updateRect);

    int getLinesMax(FieldObject field);

    JPanel getTarget(FieldObject field);

    JPanel getTargetAdjusted(FieldObject field);

    boolean isDisplayable(FieldObject field);

    boolean isEditable(FieldObject field);

    /**
     * Paired with restoreFont, which drops the smaller font again.
     */
    void reduceFont(FieldObject field);

    void restoreFont(FieldObject field);

    /**
     * GData lays out the proposal to measure it, then lays out the former text again, so the
     * field's text is unchanged.
     */
    int testFit(FieldObject field, String proposal);

    ActionListener getActionListener(FieldObject field);

    /**
     * In GData, option 0 measures the lines of the current value; any other option measures all
     * the lines of the field.
     */
    int getTextHeight(FieldObject field, int option);

    TextBlock getTextBlock();

    void setData(FieldObject field, String value);

    boolean shouldVerify();
}
