/*
 * A plain data holder for one geographic record: a type, an id, a geometry with its own type and
 * coordinates, and properties carrying a name; there is no logic beyond getters and setters.
 */
package com.valdelix.baselibrary.model;

public class Country {

    private GeometryBean geometry;
    private String id;
    private PropertiesBean properties;
    private String type;


    public GeometryBean getGeometry() {
        return geometry;
    }

    public String getId() {
        return id;
    }

    public PropertiesBean getProperties() {
        return properties;
    }

    public String getType() {
        return type;
    }

    public void setGeometry(GeometryBean geometry) {
        this.geometry = geometry;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProperties(PropertiesBean properties) {
        this.properties = properties;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class GeometryBean {

        /**
         * Held as Object, so nested coordinate arrays of any depth can be stored; callers must
         * cast to the structure they expect.
         */
        private Object coordinates;
        private String type;

        public Object getCoordinates() {
            return coordinates;
        }

        public String getType() {
            return type;
        }

        public void setCoordinates(Object coordinates) {
            this.coordinates = coordinates;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static class PropertiesBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
