/*
 * Holds the label property key that marks a label hidden; tree building skips labels that carry
 * it.
 */
package shiva.plugins.braingraph;

public class Constants {
    public static String PROP_HIDE_LABEL = "hideLabel";
}
