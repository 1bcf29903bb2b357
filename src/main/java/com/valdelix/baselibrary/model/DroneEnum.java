/*
 * Maps identifier strings to named constants: each constant wraps one string, and valueByString
 * finds the constant whose string matches exactly, falling back to no_drone.
 */
package com.valdelix.baselibrary.model;

public enum DroneEnum {


     /**
      * From drone10 on, each string ends in the constant's number written in hexadecimal: drone10
      * holds "dronea", drone16 holds "drone10" and drone103 holds "drone67". Lookups compare this
      * string, not the constant name.
      */
     no_drone("no_drone"),
     drone1("drone1"),
     drone2("drone2"),
     drone3("drone3"),
     drone4("drone4"),
     drone5("drone5"),
     drone6("drone6"),
     drone7("drone7"),
     drone8("drone8"),
     drone9("drone9"),
     drone10("dronea"),
     drone11("droneb"),
     drone12("dronec"),
     drone13("droned"),
     drone14("dronee"),
     drone15("dronef"),
     drone16("drone10"),
     drone17("drone11"),
     drone18("drone12"),
     drone19("drone13"),
     drone20("drone14"),
     drone21("drone15"),
     drone22("drone16"),
     drone23("drone17"),
     drone24("drone18"),
     drone25("drone19"),
     drone26("drone1a"),
     drone27("drone1b"),
     drone28("drone1c"),
     drone29("drone1d"),
     drone30("drone1e"),
     drone31("drone1f"),

     drone32("drone20"),
     drone33("drone21"),
     drone34("drone22"),
     drone35("drone23"),
     drone36("drone24"),
     drone37("drone25"),
     drone38("drone26"),
     drone39("drone27"),
     drone40("drone28"),

     drone41("drone29"),
     drone42("drone2a"),
     drone43("drone2b"),
     drone44("drone2c"),
     drone45("drone2d"),
     drone46("drone2e"),
     drone47("drone2f"),
     drone48("drone30"),

     drone49("drone31"),
     drone50("drone32"),
     drone51("drone33"),
     drone52("drone34"),
     drone53("drone35"),
     drone54("drone36"),
     drone55("drone37"),
     drone56("drone38"),


     drone57("drone39"),
     drone58("drone3a"),
     drone59("drone3b"),

    drone103("drone67"),
    drone104("drone68"),
    drone105("drone69"),

    ;

    private String drone;

    DroneEnum(String drone) {
        this.drone = drone;
    }

    public String getDrone() {
        return drone;
    }

    /**
     * Searches all constants in declaration order. The argument must not be null, since contains
     * is called on it. "x_drone1c_v2" is reduced to "drone1c" and yields drone28, and an unmatched
     * string returns no_drone rather than null.
     */
    public static DroneEnum valueByString(String drone) {
        // 名称中含 drone1c 的都按 drone1c 处理
        if (drone.contains("drone1c"))
            drone = "drone1c";
        for (DroneEnum e : DroneEnum.values()) {
            if (drone.equals(e.getDrone())) {
                return e;
            }
        }
        return DroneEnum.no_drone;
    }
}
