/*
 * Particle emitter settings with a minimum and maximum particle count. The maximum defaults to 4
 * and the minimum to 0, and loadParameters overwrites both from the reader for the given level
 * node.
 */
package app.particles;

public abstract class ParticleEmitterConfig extends particleconfig.BaseParticleConfig {
    public int minParticleCount;
    public int maxParticleCount;
    
    public ParticleEmitterConfig() {
        super();
        maxParticleCount = 4;
    }
    
    @java.lang.Override()
    public void loadParameters(parameters.ParameterReader config, parameters.JsonNode lvl) {
        java.lang.Class<java.lang.Integer> intType = int.class;
        // intValue() unboxes the result, so a null read throws NullPointerException.
        minParticleCount = config.read("minParticleCount", intType, lvl).intValue();
        maxParticleCount = config.read("maxParticleCount", intType, lvl).intValue();
    }
}
