package app.event;

/**
 * The basic survey answers, handed on to the advanced survey.
 */
public class AdvInfoEvent {
    public String age;
    public String gender;
    public String height;
    public String weight;

    public AdvInfoEvent(String age, String gender, String height, String weight) {
        this.age = age;
        this.gender = gender;
        this.height = height;
        this.weight = weight;
    }
}
