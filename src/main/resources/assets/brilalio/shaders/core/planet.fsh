#version 150

in vec3 worldPos;
in vec2 texCoord;
in vec3 normal;

out vec4 fragColor;

uniform sampler2D Sampler0;
uniform vec3 LightDir;
uniform vec3 LightColor;
uniform float Ambient;
uniform float Emissive;
uniform vec4 AtmoColor;
uniform float Time;
uniform float Alpha;

// Textured sphere: diffuse light from LightDir, emissive bodies lit by themselves, and an
// atmosphere rim toward the limb.
void main() {
    vec3 n = normalize(normal);
    vec3 albedo = texture(Sampler0, texCoord).rgb;
    float diffuse = max(dot(n, normalize(LightDir)), 0.0);
    vec3 color = mix(albedo * (Ambient + diffuse * LightColor), albedo, clamp(Emissive, 0.0, 1.0));
    color *= 1.0 + 0.04 * Emissive * sin(Time * 1.7);
    float rim = pow(1.0 - max(dot(n, normalize(-worldPos)), 0.0), 3.0);
    color += AtmoColor.rgb * AtmoColor.a * rim * (0.25 + diffuse);
    fragColor = vec4(color, Alpha);
}
