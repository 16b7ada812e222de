/*
 * Supplies one lazily built Gson for JSON whose keys are lower_case_with_underscores and whose
 * dates and numbers may arrive in loose forms. Four static TypeAdapters registered in getGson read
 * each value as a string, and blank text, "null" text and unparseable input give null instead of
 * an error. Non-numeric date text is parsed by DateUtils2.parseCalendar. Only fields marked
 * @Expose are serialized or read.
 */
package com.sollenex.android.common.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class GsonProvider {
	private static Gson gson = null;

	private static TypeAdapter<Date> dateAdapter = new TypeAdapter<Date>() {
		@Override
		public final Date read(JsonReader jsonReader) throws IOException {
			return parseDate(jsonReader);
		}

		@Override
		public final void write(JsonWriter jsonWriter, Date date)
				throws IOException {
			// Dates are written as epoch milliseconds and null as 0, so a null date reads back as
			// the epoch, not null.
			jsonWriter.value(date != null ? date.getTime() : 0);
		}

		private Date parseDate(JsonReader reader) throws IOException {
			Date result = null;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else {
				try {
					// nextString also accepts JSON numbers and returns their text, so 1500 and
					// "1500" both reach the digit check.
					String dateString = reader.nextString();
					if (!"".equals(dateString)
							&& !"null".equalsIgnoreCase(dateString)) {
						// All-digit text is taken as epoch milliseconds. Other text goes through
						// parseCalendar, and any failure leaves the result null.
						if (dateString.matches("^[0-9]+$")) {
							result = new Date(Long.parseLong(dateString));
						} else {
							Calendar cal = DateUtils2
									.parseCalendar(dateString);
							result = cal.getTime();
						}
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
	};
	private static TypeAdapter<Calendar> calendarAdapter = new TypeAdapter<Calendar>() {
		@Override
		public final Calendar read(JsonReader jsonReader) throws IOException {
			return parseCalendar(jsonReader);
		}

		@Override
		public final void write(JsonWriter jsonWriter, Calendar calendar)
				throws IOException {
			// Writes Date.toString text, or JSON null for a null calendar.
			jsonWriter.value(calendar != null ? calendar.getTime().toString()
					: null);
		}

		private Calendar parseCalendar(JsonReader reader)
				throws IOException {
			Calendar result = null;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else {
				try {
					String str = reader.nextString();
					// Unlike the Date adapter, "0" here means no calendar rather than the epoch.
					if (!"".equals(str) && !"null".equalsIgnoreCase(str)
							&& !"0".equals(str)) {
						result = DateUtils2.parseCalendar(str);
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
	};
	private static TypeAdapter<Number> doubleAdapter = new TypeAdapter<Number>() {
		@Override
		public final Number read(JsonReader jsonReader) throws IOException {
			return parseDouble(jsonReader);
		}

		@Override
		public final void write(JsonWriter jsonWriter, Number number)
				throws IOException {
			jsonWriter.value(number);
		}

		private Number parseDouble(JsonReader reader) throws IOException {
			Number result = null;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else {
				try {
					String str = reader.nextString();
					if (!"".equals(str) && !"null".equalsIgnoreCase(str)) {
						// For example, "3.5" gives 3.5, while "abc" throws, is caught, and leaves
						// null.
						result = Double.parseDouble(str);
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
	};
	private static TypeAdapter<Number> intAdapter = new TypeAdapter<Number>() {
		@Override
		public final Number read(JsonReader jsonReader) throws IOException {
			return parseInt(jsonReader);
		}

		@Override
		public final void write(JsonWriter jsonWriter, Number number)
				throws IOException {
			jsonWriter.value(number);
		}

		private Number parseInt(JsonReader reader) throws IOException {
			Number result = null;
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else {
				try {
					String value = reader.nextString();
					if (!"".equals(value) && !"null".equalsIgnoreCase(value)
							&& !"0.0".equalsIgnoreCase(value)) {
						try {
							result = Integer.parseInt(value);
						} catch (NumberFormatException nfe) {
							// Text that is not an int falls back to double and truncates, so
							// "12.7" gives 12. Out-of-range text such as "3000000000" saturates to
							// Integer.MAX_VALUE.
							result = (int) Double.parseDouble(value);
						}
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
	};

	/**
	 * Lazily builds the shared Gson with the lenient adapters above.
	 */
	public static Gson getGson() {
		if (gson == null) {
			GsonBuilder builder = new GsonBuilder();
			// A Java field named fooBar maps to the JSON key foo_bar.
			builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
			builder.registerTypeAdapter(Date.class, dateAdapter);
			builder.registerTypeAdapter(Calendar.class, calendarAdapter);
			// registerTypeAdapter matches the exact type, so GregorianCalendar fields need their
			// own entry.
			builder.registerTypeAdapter(GregorianCalendar.class,
					calendarAdapter);
			// Both primitive and boxed forms are registered so that double and Double fields use
			// the same lenient reading.
			builder.registerTypeAdapter(Double.TYPE, doubleAdapter);
			builder.registerTypeAdapter(Double.class, doubleAdapter);
			builder.registerTypeAdapter(Integer.TYPE, intAdapter);
			builder.registerTypeAdapter(Integer.class, intAdapter);
			gson = builder.excludeFieldsWithoutExposeAnnotation().create();
		}
		return gson;
	}
}
