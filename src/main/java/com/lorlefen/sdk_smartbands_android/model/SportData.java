/*
 * Decodes one sport record from a byte packet into a value object that parse fills through the
 * setters and toString prints. parse reads fixed offsets from 4 to 21: record index, date, sport
 * type, start and end minutes, duration and calorie. It then reads either steps and distance for
 * sport type 1, or a count for other types below 0x80. Start and end times stay null when the
 * three date bytes mark a record with no date.
 */
package com.lorlefen.sdk_smartbands_android.model;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SportData extends Result{
	private Integer index;
	private Integer sportType;
	private DateUtil startDateTime;
	private DateUtil endDateTime;
	private Long duration;
	private Double calorie;
	private Integer steps;
	private Double distance;
	private Integer count;
	
	public Integer getSportType() {
		return sportType;
	}
	public void setSportType(Integer sportType) {
		this.sportType = sportType;
	}
	public Double getCalorie() {
		return calorie;
	}
	public void setCalorie(Double calorie) {
		this.calorie = calorie;
	}
	public DateUtil getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(DateUtil startDateTime) {
		this.startDateTime = startDateTime;
	}
	public DateUtil getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(DateUtil endDateTime) {
		this.endDateTime = endDateTime;
	}
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}
    public Double getDistance() {
        return distance;
    }
    public void setDistance(Double distance) {
        this.distance = distance;
    }
    public Integer getSteps() {
        return steps;
    }
    public void setSteps(Integer steps) {
        this.steps = steps;
    }
    public Integer getCount() {
        return count;
    }
    public void setCount(Integer count) {
        this.count = count;
    }
    public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	@Override
	public String toString() {
        // The two time lines start as "null" text, but the steps, distance and count lines start
        // empty, so unset values drop out of the output; the count line has no trailing newline.
        String startDatetime = "    start_date_time = null\n";
        String endDatetime = "    end_date_time   = null\n";
        String steps = "";
        String distance = "";
        String count = "";
        if (startDateTime != null) {
            startDatetime = "    start_date_time = " + startDateTime.toString() + "\n";
        }
        if (endDateTime != null) {
            endDatetime = "    end_date_time   = " + endDateTime.toString() + "\n";
        }
        if (this.steps != null) {
            steps = "    steps           = " + this.steps + "\n";
        }
        if (this.distance != null) {
            distance = "    distance        = " + this.distance + "\n";
        }
        if (this.count != null) {
            count = "    count           = " + this.count;
        }
		return "SportData {" + "\n" +
				"    index = " + index + "\n" +
				"    sportType = " + sportType + "\n" +
				startDatetime +
				endDatetime +
				"    duration = " + duration + "\n" +
				"    calorie = " + calorie + "\n" +
				steps +
				distance +
				count;
	}

    public static SportData parse(byte[] datas) {
        SportData sportData = new SportData();

        // Arrays.copyOfRange pads a range that runs past the end with zeros, and throws when the
        // range starts past the end.
        Integer index       = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 6));
        // Year is stored as an offset from 2000, and month and day are stored counting from zero,
        // so a raw 0 becomes 1.
        int year            = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7)) + 2000;
        int month           = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8)) + 1;
        int day             = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 9)) + 1;
        Integer sportType   = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 9, 10));

        sportData.setIndex(index);
        sportData.setSportType(sportType);

        // A raw 255 in all three date bytes (year 2255, month and day 256 after the offsets) means
        // no date, so both times stay null.
        if (! (year == 2255 && (month - 1) == 0xFF && (day - 1) == 0xFF)) {
		    // Fecha valida, y no hay que restarle 1
            int startMinutes = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 10, 12));
            // Both times are minutes of the day; for example, 90 gives 1:30.
            DateUtil startDateTime = new DateUtil(year, month, day, startMinutes / 60, startMinutes % 60);

            sportData.setStartDateTime(startDateTime);

            int endMinutes = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 12, 14));
            // An end earlier in the day than the start falls on the next day.
            Calendar end = new GregorianCalendar(year, month - 1, endMinutes < startMinutes ? day + 1 : day);
            // Calendar.MONTH is zero-based, so it is raised by one again before being passed to
            // DateUtil.
            DateUtil endDateTime = new DateUtil(end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), endMinutes / 60, endMinutes % 60);

            sportData.setEndDateTime(endDateTime);
        }

        Long duration = (long) ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 14, 16));

        sportData.setDuration(duration);

        // Example: raw 25 times 0.1f is 2.5f, which prints as "2.5", parses to 2.5 and is stored
        // as 250.0.
        float calorieValue = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 16, 18)) * 0.1f;
        Double calorie = Double.valueOf(String.valueOf(calorieValue).replace(',', '.')) * 100.0;

        sportData.setCalorie(calorie);

        // DecimalFormat follows the default locale and may write a comma as the decimal mark; the
        // replace below turns it into a dot so Double.valueOf can parse it.
        DecimalFormat df = new DecimalFormat(".0");

		if (sportType == 1) {
			// Running: steps and distance
			Integer steps = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 18, 20));
			// Example: raw 123 gives 12.3f, which is formatted to one decimal as "12.3", parsed
			// and divided by 10 to 1.23.
			float distanceValue = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 20, 22)) * 0.1f;
			Double distance = Double.valueOf(df.format(distanceValue).replace(",", "."));
			distance = distance / 10.0;

			sportData.setSteps(steps);
			sportData.setDistance(distance);
		}
		else if (sportType < 0x80) {
			// Other sports: count
			Integer count   = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 18, 20));

			sportData.setCount(count);
		}

        return sportData;
    }
}
