#version 150

in vec3 worldPos;
in vec2 texCoord;
in vec3 normal;

out vec4 fragColor;

uniform sampler2D Sampler0; // albedo
uniform sampler2D Sampler1; // normal map
uniform sampler2D Sampler2; // metallic (b) and roughness (g)
uniform sampler2D Sampler3; // emissive
uniform vec3 LightDir;
uniform vec3 LightColor;
uniform vec3 PointPos;
uniform vec3 PointColor;
uniform float PointRange;
uniform vec3 Ambient;
uniform vec3 RimColor;
uniform float EmissiveBoost;
uniform float Alpha;
uniform float Time;

// Key light, a point light with range falloff, a specular highlight from the roughness map,
// rim light and emissive. Without tangents the normal map only darkens its crevices.
void main() {
    vec4 albedo = texture(Sampler0, texCoord);
    vec3 mr = texture(Sampler2, texCoord).rgb;
    float cavity = clamp(texture(Sampler1, texCoord).b, 0.0, 1.0);
    vec3 n = normalize(normal);
    vec3 v = normalize(-worldPos);
    vec3 l = normalize(LightDir);
    vec3 toPoint = PointPos - worldPos;
    float reach = clamp(1.0 - length(toPoint) / max(PointRange, 0.001), 0.0, 1.0);
    vec3 light = Ambient + LightColor * max(dot(n, l), 0.0)
            + PointColor * max(dot(n, normalize(toPoint)), 0.0) * reach * reach;
    float spec = pow(max(dot(reflect(-l, n), v), 0.0), mix(64.0, 4.0, mr.g)) * (1.0 - mr.g);
    vec3 color = albedo.rgb * light * cavity + mix(vec3(spec), albedo.rgb * spec, mr.b) * LightColor
            + RimColor * pow(1.0 - max(dot(n, v), 0.0), 3.0)
            + texture(Sampler3, texCoord).rgb * EmissiveBoost * (0.9 + 0.1 * sin(Time * 3.0));
    fragColor = vec4(color, albedo.a * Alpha);
}
