/*
 * Reads five symptom ratings from the first element of the briefSymptomRatingScale_answer array
 * and keeps each as a string inside a RatingAnswer. Integer scores become decimal strings, so a
 * score of 3 is returned as "3". A key holding null leaves its field null, and the getters pass
 * that null straight through.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;

import eu.amirs.JSON;

public class BriefSymptomRatingRequest extends ApiResponse {

	private RatingAnswer	answer;

	public BriefSymptomRatingRequest(String response) {
		super(response);
	}

	@Override
	protected void parseData(JSON json) {

		// A fresh holder is made on each parse, so no value from an earlier parse carries over.
		answer = new RatingAnswer();

		JSON rating = json.key("briefSymptomRatingScale_answer").index(0);

		if (!rating.key("feeling_nervous").isNull()) {
			answer.feelingNervous = "" + rating.key("feeling_nervous").intValue();
		}
		if (!rating.key("feeling_distressed_or_angry").isNull()) {
			answer.feelingDistressed = "" + rating.key("feeling_distressed_or_angry").intValue();
		}
		if (!rating.key("feeling_depressed").isNull()) {
			answer.feelingDepressed = "" + rating.key("feeling_depressed").intValue();
		}
		if (!rating.key("feeling_behind_others").isNull()) {
			answer.feelingBehindOthers = "" + rating.key("feeling_behind_others").intValue();
		}
		if (!rating.key("difficult_sleep").isNull()) {
			answer.difficultSleep = "" + rating.key("difficult_sleep").intValue();
		}
	}

	public String getDifficultSleep() {
		return answer.difficultSleep;
	}

	public String getFeelingBehindOthers() {
		return answer.feelingBehindOthers;
	}

	public String getFeelingDepressed() {
		return answer.feelingDepressed;
	}

	public String getFeelingDistressed() {
		return answer.feelingDistressed;
	}

	public String getFeelingNervous() {
		return answer.feelingNervous;
	}

	/**
	 * Plain holder with public fields, all null until parseData fills those the response supplies.
	 */
	public static class RatingAnswer {

		public String	feelingNervous;
		public String	feelingDistressed;
		public String	feelingDepressed;
		public String	feelingBehindOthers;
		public String	difficultSleep;
	}
}
