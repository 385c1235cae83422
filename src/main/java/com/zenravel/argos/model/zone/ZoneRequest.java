/*
 * The request body for creating or editing a zone. Three helpers turn UI selections into API
 * values: area objects into an int array of area Ids, two detection-digit settings into Type, and
 * a device setting into deviceType.
 */
package com.zenravel.argos.model.zone;

import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Setting;

import java.util.ArrayList;
import java.util.List;

public class ZoneRequest
{

	public String Subscriber;
	public String Name;
	public String Description;
	public String Type;
	public String serialNumber;
	public boolean Disabled;
	public List<String> Status = new ArrayList<>();
	public String deviceType;
	public String Link;


	/**
	 * This field is package-private. It holds numeric area Ids, unlike the string ids used
	 * elsewhere.
	 */
	int[] Areas;

	public void setAreasConverted (List<Area> areasSelected)
	{
		// The array is sized to the full list, and null or negative-Id areas are skipped, so
		// trailing slots keep 0: [Id 2, null, Id 5] gives [2, 5, 0].
		this.Areas = new int[areasSelected.size()];

		int counter = 0;
		for (Area area : areasSelected)
		{
			if (area == null)
				continue;
			if (area.Id >= 0)
				this.Areas[counter++] = area.Id;
		}
	}

	public void setTypeWithDigits (Setting.ValueSetting detectionDigit1, Setting.ValueSetting detectionDigit2)
	{
		// If either digit is missing, Type keeps its earlier value.
		if (detectionDigit1 == null || detectionDigit2 == null)
			return;

		// The two string values are joined: "1" and "3" give "13".
		this.Type = detectionDigit1.Value + detectionDigit2.Value;
	}

	public void setDeviceTypeWithInput (Setting.ValueSetting typeDevice)
	{
		// With no setting the value is "unknown". Otherwise it is the setting's Value followed by
		// its typed input text.
		if (typeDevice == null)
			this.deviceType="unknown";
		else
			this.deviceType = typeDevice.Value + typeDevice.getInputText();
	}
}
