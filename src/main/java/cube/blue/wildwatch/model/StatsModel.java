package cube.blue.wildwatch.model;

/**
 * How many alerts were reported for one animal.
 */
public class StatsModel {
    private String name;
    private String count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
