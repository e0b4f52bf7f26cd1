package cube.blue.wildwatch.model;

/**
 * A sighting scenario that can be reported, as the server lists it for the area.
 */
public class ScenarioModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
