#version 150

in vec3 worldPos;
in vec2 texCoord;
in vec3 normal;

out vec4 fragColor;

uniform vec4 Color;
uniform float Power;
uniform float Inner;
uniform float Time;

// Fresnel glow: bright at the silhouette (Inner 0) or at the centre (Inner 1).
void main() {
    float facing = abs(dot(normalize(normal), normalize(-worldPos)));
    float glow = mix(pow(1.0 - facing, Power), pow(facing, Power), Inner);
    fragColor = vec4(Color.rgb, Color.a * glow * (0.95 + 0.05 * sin(Time * 0.3)));
}
