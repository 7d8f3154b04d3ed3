#version 150

in vec3 worldPos;
in vec2 texCoord;
in vec3 normal;

out vec4 fragColor;

uniform vec3 RingColor;
uniform float Time;

// The event-horizon shadow: black, with a thin flickering photon ring at the limb.
void main() {
    float facing = abs(dot(normalize(normal), normalize(-worldPos)));
    float ring = pow(1.0 - facing, 8.0) * (0.8 + 0.2 * sin(Time * 2.0 + texCoord.x * 25.0));
    fragColor = vec4(RingColor * ring, 1.0);
}
