CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY AUTOINCREMENT, libro INTEGER NOT NULL,
    capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL);
INSERT INTO libros (_id, nombre) VALUES (1, 'Génesis'), (2, 'Salmos');
INSERT INTO versiculos (libro, capitulo, numero, texto) VALUES
    (1, 1, 1, 'Antes de todo lo que existe, Dios dio forma al cielo [y] a la tierra.'),
    (1, 1, 2, 'La tierra estaba vacía y oscura, y el aliento de Dios se movía sobre el agua.'),
    (1, 1, 3, 'Dios habló y apareció la luz, y vio que la luz era buena.'),
    (1, 2, 1, 'Al séptimo día Dios dejó su trabajo y descansó.'),
    (1, 2, 2, 'Por eso bendijo ese día y lo apartó para sí.'),
    (1, 2, 3, 'Del polvo del suelo formó al hombre y le dio vida con su aliento.'),
    (1, 3, 1, 'La serpiente era el más astuto de los animales del campo.'),
    (1, 3, 2, 'La mujer vio que el fruto era hermoso y comió de él.'),
    (1, 3, 3, 'Entonces Dios los buscó en el huerto al caer la tarde.'),
    (2, 1, 1, 'Dichoso el que se aparta de los caminos del mal.'),
    (2, 1, 2, 'Es como un árbol junto al río que da fruto a su tiempo.'),
    (2, 2, 1, 'Dios me cuida como un pastor cuida a sus ovejas.'),
    (2, 2, 2, 'Me deja reposar donde la hierba es verde.');
