engine shader
