#version 150

in vec3 worldPos;
in vec2 texCoord;
in vec3 normal;

out vec4 fragColor;

uniform sampler2D Sampler0;
uniform vec2 ScreenSize;
uniform float Time;
uniform float Mode;
uniform float Strength;
uniform vec4 Tint;

// Samples the scene copy behind the surface, shifted along the normal: Mode 0 a steady wall,
// 1 a flickering heat haze, 2 a travelling wave. Tint.a mixes in the tint.
void main() {
    vec2 uv = gl_FragCoord.xy / ScreenSize;
    float wave = Mode < 0.5 ? 1.0
            : Mode < 1.5 ? sin(Time * 0.2 + worldPos.x * 0.3 + worldPos.y * 0.5)
            : sin(texCoord.x * 40.0 - Time * 0.5);
    vec3 scene = texture(Sampler0, uv + normalize(normal).xz * Strength * wave).rgb;
    fragColor = vec4(mix(scene, Tint.rgb, Tint.a), 1.0);
}
