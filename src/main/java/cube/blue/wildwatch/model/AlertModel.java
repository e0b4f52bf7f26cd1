/*
 * Plain serializable holder for one alert, filled through its setters and read by the adapter, the
 * details screen and the notification helper. Every field is a string, including coordinates,
 * status and distance, and none is checked or converted here.
 */
package cube.blue.wildwatch.model;

import java.io.Serializable;

/**
 * One wild-animal alert: the animal (name), who saw it, where and when, its photo URL, its state and
 * its distance in km from the saved location. Serializable so it can travel as an intent extra.
 */
public class AlertModel implements Serializable {
    /**
     * NotificationHelper uses its hashCode as the notification id, so it must be non-null before a
     * notification is posted.
     */
    private String id;
    private String name;
    private String sightedBy;
    private String date;
    private String lat;
    private String lng;
    /**
     * DetailsActivity loads it only when it is non-null and non-empty.
     */
    private String imagePath;
    /**
     * Compared with "2" on the details screen, which shows that value as Solved and any other as
     * Pending.
     */
    private String status;
    private String scenario;
    /**
     * Displayed as stored with " km" appended, so it must already be in kilometres.
     */
    private String distance;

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

    public String getSightedBy() {
        return sightedBy;
    }

    public void setSightedBy(String sightedBy) {
        this.sightedBy = sightedBy;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
