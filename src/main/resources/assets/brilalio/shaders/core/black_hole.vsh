#version 150

// Camera-relative position, UV and normal (ModShaders.PTN); the fragment stage lights in that space.
in vec3 Position;
in vec2 UV0;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec3 worldPos;
out vec2 texCoord;
out vec3 normal;

void main() {
    worldPos = Position;
    texCoord = UV0;
    normal = Normal;
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
}
