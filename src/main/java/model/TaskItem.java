package model;

/**
 * One weekly task: type "0" for steps, "1" for blood pressure. Bit i of weeklyProgress is day i of
 * the week, with bit 0 on Saturday. The setters return the item so calls can be chained.
 */
public class TaskItem {
    private String type;
    private String title;
    private String content;
    private int target;
    private int progress;
    private int weeklyProgress;

    public String getType() {
        return type;
    }

    public TaskItem setType(String type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public TaskItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public TaskItem setContent(String content) {
        this.content = content;
        return this;
    }

    public int getTarget() {
        return target;
    }

    public TaskItem setTarget(int target) {
        this.target = target;
        return this;
    }

    public int getProgress() {
        return progress;
    }

    public TaskItem setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public int getWeeklyProgress() {
        return weeklyProgress;
    }

    public TaskItem setWeeklyProgress(int weeklyProgress) {
        this.weeklyProgress = weeklyProgress;
        return this;
    }
}
