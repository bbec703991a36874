/*
 * Bundle describing one entry: ids for an icon, a name and a picture, plus arrays of input and
 * output fields. The ids are kept as given and resolved through L on every getIcon, getName and
 * getPicture call. The field arrays are stored and returned as given, so callers share them and
 * can modify them.
 */
package common;

import javax.swing.Icon;

import resources.L;

public final class Parameters
{

	//+--------------------------------------------------------------------+
	//| member variables
	//+--------------------------------------------------------------------+

	private final InputField[]  mInFields;
	private final OutputField[] mOutFields;

	private final String mIconId;
	private final String mNameId;
	private final String mPictureId;

	//+--------------------------------------------------------------------+
	//| public constructor
	//+--------------------------------------------------------------------+

	public Parameters(final String iconId, final String nameId, final String pictureId, final InputField[] inFields, final OutputField[] outFields)
	{
		mIconId = iconId;
		mNameId = nameId;
		mPictureId = pictureId;
		mInFields = inFields;
		mOutFields = outFields;
	}

	public final String getIconId()
	{
		return mIconId;
	}

	public final Icon getIcon()
	{
		return L.loadIcon(mIconId);
	}

	public final String getNameId()
	{
		return mNameId;
	}

	public final String getName()
	{
		return L.get(mNameId);
	}

	public final String getPictureId()
	{
		return mPictureId;
	}

	public final Icon getPicture()
	{
		return L.loadIcon(mPictureId);
	}

	public final InputField[] getInputFields()
	{
		return mInFields;
	}

	public final OutputField[] getOutputFields()
	{
		return mOutFields;
	}

	/**
	 * Linear search by id; returns the first field whose mNameId equals id, or null when none
	 * does.
	 */
	public InputField getInputField(final String id) {
		for (final InputField in : mInFields) {
			if (in.mNameId.equals(id)) {
				return in;
			}
		}

		return null;
	}

	/**
	 * Writes value into the first output with a matching id only; an unknown id is ignored without
	 * error.
	 */
	public void setOutput(final String id, final double value) {
		for (final OutputField out : mOutFields) {
			if (out.mNameId.equals(id)) {
				out.mValue = value;
				break;
			}
		}
	}
}
