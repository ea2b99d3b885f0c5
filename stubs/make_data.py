#!/usr/bin/env python3
# Makes the sample binary data: src/main/assets/{pattern.sqlite,voice.png,voice2.png,loader.gif}
# and stubs/obb/main.1.vn.garroto.android.obb (see stubs/obb/README). Run from the repo root.
# Prints the obb's size: res/values/strings.xml dict_size must equal it.
import os, sqlite3, struct, tempfile, zipfile, zlib

A = 'src/main/assets/'

def db(path, *sql):
    if os.path.exists(path): os.remove(path)
    c = sqlite3.connect(path)
    for s in sql: c.executemany(s[0], s[1]) if isinstance(s, tuple) else c.execute(s)
    c.commit(); c.close()

def png(path, rgb, size=28):  # a filled circle on a transparent square
    r = size / 2
    rows = b''.join(b'\0' + b''.join(bytes(rgb + (255,)) if (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r
                                     else b'\0\0\0\0' for x in range(size)) for y in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    open(path, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
                           + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))

def gif(path, rgb, size=20):  # a filled grey circle on white; LZW kept at 3-bit codes by a clear code every 2 pixels
    r = size / 2
    px = [int((x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r) for y in range(size) for x in range(size)]
    codes = [c for i, p in enumerate(px) for c in ([4, p] if i % 2 == 0 else [p])] + [5]
    bits = sum(c << (3 * i) for i, c in enumerate(codes))
    data = bits.to_bytes((3 * len(codes) + 7) // 8, 'little')
    blocks = b''.join(bytes([len(data[i:i + 255])]) + data[i:i + 255] for i in range(0, len(data), 255))
    open(path, 'wb').write(b'GIF89a' + struct.pack('<HHBBB', size, size, 0x80, 0, 0) + bytes((255, 255, 255) + rgb)
                           + b',' + struct.pack('<HHHHB', 0, 0, size, size, 0) + b'\x02' + blocks + b'\0;')

png(A + 'voice.png', (30, 136, 229))   # speaker, idle: blue
png(A + 'voice2.png', (251, 140, 0))   # speaker, touched: orange
gif(A + 'loader.gif', (158, 158, 158))

CATS = [(1, 'Chào hỏi', 1, 'chao hoi'), (2, 'Ăn uống', 2, 'an uong'), (3, 'Đi lại', 3, 'di lai')]
SENTS = [(1, 'Xin chào.', 'Hello.'), (1, 'Chào buổi sáng.', 'Good morning.'),
         (1, 'Bạn có khỏe không?', 'How are you?'), (1, 'Rất vui được gặp bạn.', 'Nice to meet you.'),
         (2, 'Tôi đói.', 'I am hungry.'), (2, 'Cho tôi xem thực đơn.', 'Can I see the menu?'),
         (2, 'Món này rất ngon.', 'This dish is very good.'), (3, 'Nhà ga ở đâu?', 'Where is the station?'),
         (3, 'Tôi muốn đi Hà Nội.', 'I want to go to Hanoi.'), (3, 'Xe buýt này đi đâu?', 'Where does this bus go?')]
db(A + 'pattern.sqlite',
   'CREATE TABLE pattern_category(id INTEGER PRIMARY KEY, name TEXT, sequence INTEGER, name_ansi TEXT)',
   ('INSERT INTO pattern_category VALUES (?,?,?,?)', CATS),
   'CREATE VIRTUAL TABLE pattern USING fts4(id, sentence_vi, sentence_en, category_id)',
   # The sentences are BLOBs: the code reads them with getBlob, which gives a TEXT value's bytes with a trailing NUL.
   ('INSERT INTO pattern VALUES (?,?,?,?)', [(i + 1, vi.encode(), en.encode(), c) for i, (c, vi, en) in enumerate(SENTS)]))

# Dictionary entries: (file letter, term, is English verb, HTML with its ^ev / ^ve marker)
def entry(m, term, pron, pos, senses, see=''):
    return ('^' + m + '<div class="term">%s</div><div class="pron">%s</div><div class="pos">%s</div><ol>%s</ol>%s'
            % (term, pron, pos, ''.join('<li>%s<div class="ex">%s</div></li>' % s for s in senses), see))
link = lambda *ts: '<div class="see">Xem thêm: ' + ', '.join('<a href="w://%s">%s</a>' % (t, t) for t in ts) + '</div>'
ENTRIES = [
    ('g', 'go', True, entry('ev', 'go', '/ɡəʊ/', 'động từ (went, gone)', [('đi, đi đến', 'to go to school: đi học'),
        ('chạy (máy móc)', 'the clock does not go: đồng hồ không chạy')], link('good', 'goal'))),
    ('g', 'good', False, entry('ev', 'good', '/ɡʊd/', 'tính từ (better, best)', [('tốt, hay', 'a good book: một quyển sách hay'),
        ('giỏi', 'good at English: giỏi tiếng Anh')], link('go'))),
    ('g', 'goal', False, entry('ev', 'goal', '/ɡəʊl/', 'danh từ', [('mục tiêu', 'to reach a goal: đạt mục tiêu'),
        ('bàn thắng', 'to score a goal: ghi bàn')])),
    ('c', 'cat', False, entry('ev', 'cat', '/kæt/', 'danh từ', [('con mèo', 'a black cat: một con mèo đen')])),
    ('c', 'con mèo', False, entry('ve', 'con mèo', '', 'danh từ', [('cat', 'con mèo đen: a black cat')], link('cat'))),
    ('d', 'đi', False, entry('ve', 'đi', '', 'động từ', [('to go', 'đi học: to go to school'), ('to walk', 'đi bộ: to walk')], link('go'))),
    ('a', 'ăn', False, entry('ve', 'ăn', '', 'động từ', [('to eat', 'ăn cơm: to eat rice')], link('eat'))),
    ('e', 'eat', False, entry('ev', 'eat', '/iːt/', 'động từ (ate, eaten)', [('ăn', 'to eat an apple: ăn một quả táo')], link('ăn'))),
]
row = lambda cells: '<tr>' + ''.join('<td>%s</td>' % c for c in cells) + '</tr>'
table = lambda title, rows: '<div class="title">%s</div><table class="conj">%s</table>' % (title, ''.join(map(row, rows)))
PERSONS = ['I', 'you', 'he/she/it', 'we', 'you', 'they']
GO = [  # indicative, subjunctive, conditional, other
    table('Indicative', [('Present', 'Past', 'Future')] + [(p + ' ' + f, p + ' went', p + ' will go')
                        for p, f in zip(PERSONS, ['go', 'go', 'goes', 'go', 'go', 'go'])]),
    table('Subjunctive', [('Present', 'Past')] + [('that ' + p + ' go', 'if ' + p + ' went') for p in PERSONS]),
    table('Conditional', [('Present', 'Perfect')] + [(p + ' would go', p + ' would have gone') for p in PERSONS]),
    table('Other forms', [('Infinitive', 'to go'), ('Present participle', 'going'), ('Past participle', 'gone'),
                          ('Imperative', 'go, let\'s go')])]

tmp = tempfile.mkdtemp()
files = {}
for x in [chr(c) for c in range(97, 123)] + ['num', 'sym']:
    dz, rows = b'', []
    for letter, term, verb, html in ENTRIES:
        if letter == x:
            z = zlib.compress(html.encode('utf-8'), 9)
            rows.append(('|'.join([term] + (['v'] if verb else []) + [str(len(dz)), str(len(z))]),))
            dz += z
    db(tmp + '/x.idx', 'CREATE VIRTUAL TABLE terms USING fts4(term)', ('INSERT INTO terms VALUES (?)', rows))
    files[x + '.idx'], files[x + '.dz'] = open(tmp + '/x.idx', 'rb').read(), dz
dz, cols = b'', []
for html in GO:
    z = zlib.compress(html.encode('utf-8'), 9)
    cols.append('%d,%d' % (len(dz), len(z)))
    dz += z
db(tmp + '/x.idx', 'CREATE TABLE verbs(verb TEXT, indicative TEXT, subjunctive TEXT, conditional TEXT, other TEXT)',
   ('INSERT INTO verbs VALUES (?,?,?,?,?)', [['go'] + cols]))
files['verb.idx'], files['verb.dz'] = open(tmp + '/x.idx', 'rb').read(), dz
os.makedirs('stubs/obb', exist_ok=True)
obb = 'stubs/obb/main.1.vn.garroto.android.obb'
with zipfile.ZipFile(obb, 'w', zipfile.ZIP_DEFLATED) as z:
    for name in sorted(files):
        z.writestr(zipfile.ZipInfo(name, (2014, 4, 24, 0, 0, 0)), files[name], zipfile.ZIP_DEFLATED)
print(obb, os.path.getsize(obb))
