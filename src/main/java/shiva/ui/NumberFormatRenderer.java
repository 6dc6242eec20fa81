/*
 * Renders numeric table cells as right-aligned text in one reused JLabel, passing each value's
 * double form through a replaceable NumberFormat.
 */
package shiva.ui;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Number format renderer for table
 */
public class NumberFormatRenderer extends JLabel 
                                  implements TableCellRenderer
{
    private NumberFormat m_format; 

    public NumberFormatRenderer ()
    {
        // The pattern "#" shows no fraction digits, so 3.7 is shown as "4".
        this (new DecimalFormat ("#"));
    }

    /** constructor
     * @param format Format  
     */
    public NumberFormatRenderer (NumberFormat format)
    {
        m_format = format;
        setHorizontalAlignment (RIGHT);
    }

    /** Table cell renderer
     * @return component to be used for rendering the specified cell
     */
    public Component getTableCellRendererComponent (JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column)
    {
        // A null cell shows as empty text; any other value must be a Number, or the cast throws
        // ClassCastException.
        if (value==null) {
            setText("");
        } else {
            Number v = (Number)value;
            setText (m_format.format(v.doubleValue()));
        }
    
        // The same label is returned for every cell, so both branches must set its text on each
        // call.
        return this;
    }
    
    public void setNumberFormat (NumberFormat format)
    {
        m_format = format;
    }

    public NumberFormat getNumberFormat ()
    {
        return m_format;
    }
}
