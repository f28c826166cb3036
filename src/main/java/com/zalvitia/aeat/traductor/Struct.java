/*
 * Holds one fixed-width text record whose layout comes from a Vector of RDef entries, each giving
 * a field's start offset, length, type and element name. Fields are addressed by a 1-based index:
 * getAt and hasData read a slice, setAt splices a resized value back into the string, and getAsTag
 * renders a field as an XML element. The static SHOWEMPTYTAGS flag is shared by every instance and
 * decides whether a field without data renders as a self-closing tag or as nothing.
 */
package com.zalvitia.aeat.traductor;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Struct
{
	/**
	 * Static, so setShowEmptyTagsTo changes how empty fields render for every Struct at once,
	 * including ones already built.
	 */
	private static boolean SHOWEMPTYTAGS = false;
	protected String _rec;
	protected Vector _recDef;
	
	public Struct (Vector recDef)
	{
		_recDef = recDef;
		// The starting record is the concatenation of each field's initVal, so its length is the
		// sum of those values' lengths.
		_rec = marshal();
	}

	public Struct (Vector recDef, String rec)
	{
		_recDef = recDef;
		_rec = rec;
	}

	public int length()
	{
		return _rec.length();
	}
	
	public int lengthDefinicion()
	{
		return _recDef.size();
	}

	public String record()
	{
		return _rec;
	}

	public String getAt (int idx)
		throws ArrayIndexOutOfBoundsException
	{
		// idx is 1-based: field 1 is element 0 of the definition, and idx 0 or idx past the
		// definition size makes Vector.get throw ArrayIndexOutOfBoundsException.
		RDef fRec = (RDef) _recDef.get(idx - 1);
		return _rec.substring(fRec.pos, fRec.pos + fRec.len);
	}

	public String getAsTag (int idx)
		throws ArrayIndexOutOfBoundsException
	{
		RDef fRec = (RDef) _recDef.get(idx - 1);
		String sTag = "<" + fRec.element + ">";
		String eTag = "</" + fRec.element + ">";
		// The value is trimmed, so padding inside the field never reaches the tag body.
		String val = _rec.substring(fRec.pos, fRec.pos + fRec.len).trim();
		if (hasData(idx))
			return sTag + val + eTag;
		else
		{
			// Reached for zeroed numeric fields, blank text fields and any field whose type is
			// neither "num" nor "an".
			if (SHOWEMPTYTAGS)
				return "<" + fRec.element + "/>";
			else
				return "";
		}
	}

	public String getAsTag (int idx, String element)
		throws ArrayIndexOutOfBoundsException
	{
		RDef fRec = (RDef) _recDef.get(idx - 1);
		String sTag = "<" + element + ">";
		String eTag = "</" + element + ">";
		String val = _rec.substring(fRec.pos, fRec.pos + fRec.len).trim();
		if (hasData(idx))
			return sTag + val + eTag;
		else
		{
			if (SHOWEMPTYTAGS)
				return "<" + element + "/>";
			else
				return "";
		}
	}

	public String getAsEmptyTag (int idx)
		throws ArrayIndexOutOfBoundsException
	{
		RDef fRec = (RDef) _recDef.get(idx - 1);
		return "<" + fRec.element + "/>";
	}

	public boolean hasData(int idx)
		throws ArrayIndexOutOfBoundsException
	{
		RDef fRec = (RDef) _recDef.get(idx - 1);
		// The type match ignores case; a numeric slice of "00000" parses to 0 and counts as no
		// data, while an all-blank numeric slice makes parseLong throw NumberFormatException.
		if (fRec.type.toLowerCase().equals("num"))
		{
			if (Long.parseLong(_rec.substring(fRec.pos, fRec.pos + fRec.len).trim()) != 0)
				return true;
			else
				return false;
		}
		else if (fRec.type.toLowerCase().equals("an"))
		{
			if (!(_rec.substring(fRec.pos, fRec.pos + fRec.len).trim()).equals(""))
				return true;
			else
				return false;
		}
		else
		{
			// Fields of any other type never count as having data, so getAsTag never outputs their
			// value.
			return false;
		}
	}


	public void setAt (int idx, String val)
		throws ArrayIndexOutOfBoundsException, NumberFormatException, FieldTypeException
	{
		RDef fRec = (RDef) _recDef.get(idx - 1);
		String Stretch;

		if (fRec.type.toLowerCase().equals("an"))
		{
			// Text longer than the field keeps its leftmost characters: "ABCDEF" into a width-4
			// field becomes "ABCD".
			if (val.length() > fRec.len)
				Stretch = val.substring(0, fRec.len);
			else
				Stretch = RUtils.lJust(val, fRec.len);
		}
		else if (fRec.type.toLowerCase().equals("num"))
		{
			// validates that the value is numeric
			Long.parseLong(val);
			// Numbers longer than the field keep their rightmost characters: "123456" into width 4
			// becomes "3456"; shorter values go through RUtils.rJust with '0' as the fill
			// character.
			if (val.length() > fRec.len)
				Stretch = val.substring(val.length() - fRec.len);
			else
				Stretch = RUtils.rJust(val, fRec.len, '0');
		}
		else
		{
			// Thrown before the record is touched, so an unknown type leaves _rec unchanged.
			throw new FieldTypeException("En campo nro: " + idx + " de " + this.getClass().getName());
		}

		// The record keeps its length only when Stretch is exactly fRec.len characters long.
		_rec = _rec.substring(0, fRec.pos) + Stretch + _rec.substring(fRec.pos + fRec.len);
	}

	public void setAt (int idx, int val)
		throws ArrayIndexOutOfBoundsException, NumberFormatException, FieldTypeException
	{
		setAt(idx, String.valueOf(val));
	}

	public void setAt (int idx, long val)
		throws ArrayIndexOutOfBoundsException, NumberFormatException, FieldTypeException
	{
		setAt(idx, String.valueOf(val));
	}

	public void setAt (int idx, char c)
		throws ArrayIndexOutOfBoundsException, NumberFormatException, FieldTypeException
	{
		// The char is stored as a one-character string and follows the same type rules.
		setAt(idx, new Character(c).toString());
	}

	public RDef field (int idx)
		throws ArrayIndexOutOfBoundsException
	{
		// Returns the definition entry held in _recDef itself, so changing it changes this
		// record's layout.
		return ((RDef) _recDef.get(idx - 1));
	}

	public static void setShowEmptyTagsTo(boolean b)
	{
		SHOWEMPTYTAGS = b;
	}

	private String marshal ()
	{
		Enumeration iter = _recDef.elements();
		RDef fDef = null;
		String resp = "";
		while (iter.hasMoreElements())
		{
			fDef = (RDef) iter.nextElement();
			resp = resp + fDef.initVal;
		}
		return resp;
	}
	
	public Iterator getRecDefIterator ()
	{
		// Iterates the live definition Vector, not a copy.
		return _recDef.iterator();
	}
}
