#version 150

in vec3 worldPos;
in vec2 texCoord;
in vec3 normal;

out vec4 fragColor;

uniform sampler2D Sampler0;
uniform float Time;
uniform vec3 CoreColor;
uniform vec3 EdgeColor;
uniform float Alpha;
uniform float Turbulence;

// Boiling gas ball: scrolling noise, hot core colour where the surface faces the camera,
// edge colour toward the limb.
void main() {
    float facing = abs(dot(normalize(normal), normalize(-worldPos)));
    float boil = texture(Sampler0, texCoord * Turbulence + vec2(0.0, -Time * 0.01)).r;
    float heat = clamp(facing * (0.5 + boil), 0.0, 1.0);
    fragColor = vec4(mix(EdgeColor, CoreColor, heat), Alpha * (0.4 + 0.6 * heat));
}
