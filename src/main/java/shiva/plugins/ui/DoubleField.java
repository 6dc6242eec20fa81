/*
 * Text field holding a Double, parsed with Double.valueOf and printed with Double.toString. Text
 * that does not parse triggers invalidEdit and a ParseException, so the edit is not committed; a
 * null or non-Double value is shown as "0".
 */
package shiva.plugins.ui;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class DoubleField extends JFormattedTextField {
	public DoubleField() {
		this(0.0);
	}

	public DoubleField(double initValue) {
		super(new DoubleFormatter());
		setValue(new Double(initValue));
	}

	private static class DoubleFormatter extends
			JFormattedTextField.AbstractFormatter {
		public Object stringToValue(String text) throws ParseException {
			try {
				return Double.valueOf(text);
			} catch (Exception ex) {
				invalidEdit();
				throw new ParseException(text, 0);
			}
		}

		public String valueToString(Object value) throws ParseException {
			if (value == null || !(value instanceof Double)) {
				return "0";
			}
			return ((Double) value).toString();
		}
	}
}
