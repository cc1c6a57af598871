package br.com.sylabex.components.i32.strikout;

/**
 * The highlights of one page: runs of text with their highlight color, kept like strikeouts.
 */
public class HighlightManager extends StrikeoutManager {
}
